package o;

@Deprecated
public class IconStyleBuilder {
    private final PolylineStyle style;

    /**
     * Null for null or empty bytes, or when reading fails; the failure is only printed.
     */
    public static PolylineStyle fromBytes(byte[] value) {
        try {
            if (value != null && value.length > 0) {
                PolylineStyle s = new PolylineStyle();
                s.read(value);
                return s;
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public IconStyleBuilder(PolylineStyle m) {
        this.style = m;
    }

    public TrackBackground getBackground() {
        return style.getBackground();
    }
}
