/*
 * Exposes the icon style of a wrapped GeoDataStyle, and parses a style from bytes, returning null
 * for null or empty input or when parsing throws, after printing the stack trace.
 */
package o;

@Deprecated
public class IconStyleBuilder {
    private final GeoDataStyle style;

    public static GeoDataStyle fromBytes(byte[] value) {
        try {
            if (value != null && value.length > 0) {
                GeoDataStyle s = new GeoDataStyle();
                s.read(value);
                return s;
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public IconStyleBuilder(GeoDataStyle m) {
        this.style = m;
    }

    public IconStyle getIconStyle() {
        return style.getIconStyle();
    }
}
