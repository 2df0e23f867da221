/*
 * Final holder for a static pick method over a Flavor and three Entity candidates.
 */
package o;

public final class EntityPicker {
    public static Entity pick(Flavor flavor, Entity first, Entity second, Entity third) {
        return null;
    }
}
