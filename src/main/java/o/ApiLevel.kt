package o

import android.os.Build

/**
 * Features of the running Android version.
 */
object ApiLevel {

    /**
     * Activities can be shown above the lock screen by Activity.setShowWhenLocked (Android 8.1).
     */
    @JvmStatic
    val supportsShowWhenLocked: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1

    /** The GNSS status comes through LocationManager.registerGnssStatusCallback (Android 7). */
    @JvmStatic
    val supportsStatusCallback: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Android 6 or newer: runtime permissions, battery optimizations, writing system settings. */
    @JvmStatic
    val isAtLeastM: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** A window's bounds come from WindowManager.getCurrentWindowMetrics (Android 11). */
    @JvmStatic
    val hasWindowMetrics: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
