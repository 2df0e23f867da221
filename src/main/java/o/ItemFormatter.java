package o;

/**
 * Texts of map items in panels and lists.
 */
public class ItemFormatter {

    /** The formatter the panels use. */
    public static final ItemFormatter DEFAULT = new ItemFormatter();

    /**
     * Text of {@code map}: with its provider ("Bing - Road") when {@code full}, else its own name;
     * empty for no map.
     */
    public CharSequence format(OnlineMapProvider map, boolean full) {
        if (map == null) {
            return "";
        }
        String text = full ? map.getFullName() : map.getName();
        return text == null ? "" : text;
    }
}
