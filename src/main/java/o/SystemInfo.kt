package o

import android.os.Build

/**
 * Information about the system the application runs on.
 */
object SystemInfo {

    /**
     * `true` on Android 10 (API 29) and newer.
     */
    @JvmField
    val isAndroid10: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
