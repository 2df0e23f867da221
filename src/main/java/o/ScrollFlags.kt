package o

import android.os.Build

/**
 * What the device's views offer for scrolling.
 */
object ScrollFlags {

    /** `true` when views report scroll changes (View.setOnScrollChangeListener, API 23). */
    val enabled: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
