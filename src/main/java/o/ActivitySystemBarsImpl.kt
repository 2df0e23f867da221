package o

import android.os.Build
import androidx.core.view.WindowInsetsControllerCompat
import app.SystemBarsColors

/**
 * Colours of the system bars of an activity: the current colours when set, else the activity's
 * default ones, applied to its window once registered and on each change.
 */
class ActivitySystemBarsImpl {

    private var activity: CoreActivity? = null

    // colors set over the default ones, null for none
    private var current: SystemBarsColors? = null

    fun register(activity: CoreActivity, currentSystemBarsColors: SystemBarsColors?) {
        this.activity = activity
        current = currentSystemBarsColors
        refresh()
    }

    fun getCurrent(): SystemBarsColors? = current

    fun setCurrent(value: SystemBarsColors?) {
        current = value
    }

    /** The app's colours of the bars (on its primary container colour). */
    fun getDefault(): SystemBarsColors? = SystemBarsColors.create()

    fun clear() {
        current = null
        refresh()
    }

    fun update(colors: SystemBarsColors) {
        current = colors
        refresh()
    }

    /** Colour the bars with the current colours, the default ones if none (once registered). */
    fun refresh() {
        val activity = activity ?: return
        apply(activity, current ?: activity.defaultSystemBarsColors ?: return)
    }

    // color the status and navigation bars and set their icons dark or light
    private fun apply(activity: CoreActivity, colors: SystemBarsColors) {
        val window = activity.window
        @Suppress("DEPRECATION")
        window.statusBarColor = colors.statusBarColor
        @Suppress("DEPRECATION")
        window.navigationBarColor = colors.bottomNavigationBarColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = !colors.bottomNavigationBarTransparentForGestures
        }
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = colors.statusBarDarkIcons
            isAppearanceLightNavigationBars = colors.bottomNavigationBarDarkIcons
        }
    }
}
