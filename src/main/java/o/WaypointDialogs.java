package o;

/** Points merged from others (a place found online into the point shown). */
public class WaypointDialogs {

    /**
     * Copies the values of {@code source} into {@code target}.
     *
     * @param withName whether the name is copied too
     * @param withLocation whether the location is copied too
     */
    public static void apply(ProfileRecord source, ProfileRecord target, boolean withName, boolean withLocation) {
        if (withName && source.getName().length() > 0) {
            target.setName(source.getName());
        }
        if (withLocation) {
            target.getLocation().copyFrom(source.getLocation());
        }
        // description, address and the place's details
        int[] keys = {13, 15, 16, 17, 30, 31, 50, 51, 52, 53, 54};
        for (int key : keys) {
            String value = source.getParameter(key);
            if (value != null && value.length() > 0) {
                target.setParameter(key, value);
            }
        }
    }
}
