/*
 * toString returns the stored string, "online" or "offline", rather than the constant name.
 */
package o;

public enum PresenceState {
    ONLINE("online"),
    OFFLINE("offline");

    private String value;

    private PresenceState(String value){
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
