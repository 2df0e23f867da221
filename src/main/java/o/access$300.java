package o;

/**
 * Sizes of the screen under the names their callers use (the shrunk form of {@link ScreenMetrics}):
 * dp to pixels, the screen's size class, width, height and diagonal, and the density bucket.
 */
public final class access$300 {

    /** Width of the screen in pixels (kept by {@link ScreenMetrics}). */
    public static int RemoteActionCompatParcelizer;

    /** Height of the screen in pixels (kept by {@link ScreenMetrics}). */
    public static int IconCompatParcelizer;

    private access$300() {
    }

    /** Width of the screen in pixels ({@link #RemoteActionCompatParcelizer}), as the track layer reads it by its name. */
    public static int RemoteActionCompatParcelizer() {
        return RemoteActionCompatParcelizer;
    }

    /**
     * Pixels of a size in dp.
     */
    public static float read(float dp) {
        return ScreenMetrics.INSTANCE.dpToPixels(dp);
    }

    /**
     * Pixels of a size in dp (margins), as {@link #read(float)}.
     */
    public static float write(float dp) {
        return ScreenMetrics.INSTANCE.dpToPixels(dp);
    }

    /**
     * Category of the screen by its pixel count, 0 (smallest) to 4.
     */
    public static int write() {
        return ScreenMetrics.INSTANCE.getScal();
    }

    /**
     * The screen is wider than high (landscape).
     */
    public static boolean MediaBrowserCompat$ItemReceiver() {
        return ScreenMetrics.INSTANCE.isLandscape();
    }

    /**
     * Diagonal of the screen in inches.
     */
    public static double MediaDescriptionCompat() {
        return ScreenMetrics.INSTANCE.diagonal();
    }

    /**
     * Density bucket of the screen ("mdpi", "xhdpi" ...), as icon folders are named.
     */
    public static String IconCompatParcelizer() {
        return ScreenMetrics.INSTANCE.densityBucket();
    }

    /**
     * Density of the screen in dots per inch (160 = mdpi, 320 = xhdpi ...).
     */
    public static int read() {
        return ScreenMetrics.INSTANCE.densityDpi();
    }
}
