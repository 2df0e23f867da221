package o;

/**
 * Sizes of the screen under the names that its callers look up by {@code Class.forName("o.ʋǃ")}
 * (another shrunk form of {@link ScreenMetrics}, as {@code access$300} is): dp to pixels, the
 * screen's width and height in pixels, its size class and whether it lies wide.
 */
public final class ʋǃ {

    /** Width of the screen in pixels (kept by {@link ScreenMetrics}). */
    public static int ǃ;

    /** Height of the screen in pixels (kept by {@link ScreenMetrics}). */
    public static int ı;

    private ʋǃ() {
    }

    /**
     * Pixels of a size in dp.
     */
    public static float ǃ(float dp) {
        return ScreenMetrics.INSTANCE.dpToPixels(dp);
    }

    /**
     * Category of the screen by its pixel count, 0 (smallest) to 4.
     */
    public static int ι() {
        return ScreenMetrics.INSTANCE.getScal();
    }

    /**
     * The screen is wider than high (landscape).
     */
    public static boolean ǃ() {
        return ScreenMetrics.INSTANCE.isLandscape();
    }
}
