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
}
