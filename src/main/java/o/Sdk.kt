package o

import android.os.Build

/**
 * What the device's Android version offers.
 */
object Sdk {

    /** Permissions are granted at run time (Android 6 and later). */
    @JvmStatic
    val hasRuntimePermissions: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** Location in the background needs its own permission (Android 10 and later). */
    @JvmStatic
    val hasBackgroundLocation: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
