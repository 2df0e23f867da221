package o;

import java.util.Locale;

/** Kinds of places (points of interest) and the names of their tags. */
public class PoiTypes {

    /** Provider of the places' icons for attachment panels. */
    public static class Provider {

        public static final Provider instance = new Provider();

        public Provider get() {
            return this;
        }

        /** Icon name of a place of {@code type}. */
        public String getIcon(String type) {
            return type == null ? "" : type;
        }
    }

    /**
     * Readable name of a place's tag or value as OpenStreetMap writes them ("opening_hours" gives
     * "Opening hours").
     */
    public static String getName(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        String text = key.replace('_', ' ').replace(':', ' ');
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }
}
