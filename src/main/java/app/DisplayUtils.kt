package app

import android.content.Context
import android.util.DisplayMetrics

/**
 * Metrics of the display, read from the context on [init].
 */
object DisplayUtils {

    /** Current metrics of the display. */
    @JvmStatic
    var metrics: DisplayMetrics = DisplayMetrics()
        private set

    /**
     * Read metrics of the display from the given context.
     */
    @JvmStatic
    fun init(context: Context) {
        metrics = context.resources.displayMetrics
    }

    /** Convert dp to pixels. */
    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * metrics.density

    /** True on a wide screen: the current width of the screen is at least 720 dp. */
    @JvmStatic
    fun isWideScreen(): Boolean = o.AppContext.context.resources.configuration.screenWidthDp >= 720

    /**
     * Size class of the screen (Configuration.SCREENLAYOUT_SIZE_*): 1 small, 2 normal, 3 large,
     * 4 extra large.
     */
    @JvmStatic
    fun getScreenSize(): Int = o.AppContext.context.resources.configuration.screenLayout and
            android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK
}
