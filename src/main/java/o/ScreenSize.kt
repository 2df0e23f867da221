package o

import android.content.res.Configuration

/**
 * Size of the device's screen.
 */
object ScreenSize {

    /** Width of the screen in px. */
    @JvmStatic
    val width: Int
        get() = AppContext.get().resources.displayMetrics.widthPixels

    /** Height of the screen in px. */
    @JvmStatic
    val height: Int
        get() = AppContext.get().resources.displayMetrics.heightPixels

    /**
     * Size category of the screen: 0 undefined, 1 small, 2 normal, 3 large, 4 extra large
     * (Configuration.SCREENLAYOUT_SIZE_*).
     */
    @JvmStatic
    fun write(): Int {
        return AppContext.get().resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK
    }

    /** Pixels of [dp] density-independent pixels on this screen. */
    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * AppContext.get().resources.displayMetrics.density

    /** Pixels of [dp] density-independent pixels (same as [dpToPx]). */
    @JvmStatic
    fun toPixels(dp: Float): Float = dpToPx(dp)
}
