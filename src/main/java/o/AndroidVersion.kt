package o

import android.os.Build

/**
 * Features of the Android version the app runs on.
 */
object AndroidVersion {

    /** Notification channels exist (Android 8.0). */
    val supportsChannels: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Android 13 or newer. */
    val isAtLeastTiramisu: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
