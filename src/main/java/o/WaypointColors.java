package o;

import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException;

/** Colours of points on their screens, and details they keep as JSON texts. */
public class WaypointColors {

    /**
     * Colour of the title row of {@code point}: a geocache's by whether it is available, another
     * point the theme's primary colour.
     */
    public static int get(ProfileRecord point) {
        EventData gc = point.getGeocache();
        if (gc != null && (!gc.isAvailable() || gc.isArchived())) {
            return ThemeColors.INSTANCE.getSecondaryColor();
        }
        return ThemeColors.INSTANCE.getPrimaryColor();
    }

    /**
     * The JSON object stored in parameter {@code key} of {@code point}, null when none is stored.
     *
     * @throws InvalidParameterException when the stored text is no JSON object
     */
    public static ValueMap getDetails(ProfileRecord point, int key) throws InvalidParameterException {
        String text = point.getParameter(key);
        if (text == null || text.length() == 0) {
            return null;
        }
        ValueMap map = JsonParser.INSTANCE.parseToObject(text, -1);
        if (map == null) {
            throw new InvalidParameterException("parameter " + key + " is no JSON object");
        }
        return map;
    }
}
