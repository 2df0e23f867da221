/*
 * Holds a width, a height and a margin, all stored in pixels and fixed at construction. The
 * private constructors take either dp values, which ScreenMetrics.dpToPx converts, or raw pixels
 * when isInPixels is set. Only this class can create instances, and its public constants are the
 * ones made here. The constants are built once when the class loads, using the screen metrics of
 * that moment.
 */
package o;

public class Size {

    public static final Size SIZE_12 = new Size(12, 0);
    public static final Size SIZE_14 = new Size(14, 0);
    public static final Size SIZE_16 = new Size(16, 0);
    public static final Size SIZE_18 = new Size(18, 0);
    public static final Size SIZE_20 = new Size(20, 0);
    public static final Size SIZE_24 = new Size(24, 0);
    public static final Size SIZE_24_MARGIN_4 = new Size(24, 4);
    public static final Size SIZE_32 = new Size(32, 0);
    public static final Size SIZE_32_MARGIN_4 = new Size(32, 4);
    public static final Size SIZE_40 = new Size(40, 0);
    public static final Size SIZE_48 = new Size(48, 0);
    public static final Size SIZE_48_MARGIN_4 = new Size(48, 4);
    public static final Size SIZE_48_MARGIN_8 = new Size(48, 8);
    public static final Size SIZE_56 = new Size(56, 0);
    public static final Size SIZE_96 = new Size(96, 0);
    /**
     * Pixel constants skip the dp conversion and keep the given numbers unchanged.
     */
    public static final Size SIZE_48_PX = new Size(48, 48, true, 0);
    public static final Size SIZE_128_PX = new Size(128, 128, true, 0);

    public static final Size SIZE_28_56 = new Size(28, 56, false, 0);
    public static final Size SIZE_48_12 = new Size(48, 12, false, 0);
    /**
     * The two-argument form is square, so this is 28 by 28 dp with a 4 dp margin, not 28 by 4.
     */
    public static final Size SIZE_28_4 = new Size(28, 4);
    public static final Size SIZE_24_8 = new Size(24, 8);
    public static final Size SIZE_72_15 = new Size(72, 15, false, 0);
    public static final Size SIZE_84_12 = new Size(84, 12);
    public final int width;
    public final int height;
    public final int margin;
    /**
     * Hash of the converted "width|height|margin" text, so sizes with equal pixel values share an
     * id.
     */
    public final int id;
    private final boolean isInPixels;

    private Size(float width, float margin) {
        this(width, width, false, margin);
    }

    private Size(float width, float height, boolean isInPixels, float margin) {
        this.isInPixels = isInPixels;
        if (isInPixels) {
            this.width = (int) width;
            this.height = (int) height;
            this.margin = (int) margin;
        } else {
            // values are given in dp, convert them to pixels
            this.width = (int) ScreenMetrics.dpToPx(width);
            this.height = (int) ScreenMetrics.dpToPx(height);
            this.margin = (int) ScreenMetrics.dpToPx(margin);
        }
        this.id = (this.width + "|" + this.height + "|" + this.margin).hashCode();
    }

    public int average() {
        // Integer division truncates: 28 and 56 give 42, and 5 and 6 give 5.
        return (this.width + this.height) / 2;
    }

    public int widthPx() {
        if (isInPixels) {
            return width;
        }

        // The stored width is already in pixels after conversion, so this divides it by the scale
        // factor and truncates.
        return (int) (width / ScreenMetrics.INSTANCE.getScaleFactor());
    }

    public int heightPx() {
        if (isInPixels) {
            return height;
        }

        return (int) (height / ScreenMetrics.INSTANCE.getScaleFactor());
    }

    @Override
    public String toString() {
        return "Size [id: " + id
                + ", width: " + width
                + ", height: " + height
                + ", margin: " + margin
                + ", isInPixels: " + isInPixels
                + ", widthPx: " + widthPx()
                + ", heightPx: " + heightPx()
                + ", ]";
    }
}
