/*
 * toString gives the lowercase constant name, "user" or "team".
 */
package o;

public enum OwnerType {
    USER, TEAM;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
