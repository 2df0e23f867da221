package o

import android.os.Build

/** Facts of the platform the app runs on. */
object PlatformInfo {

    /** True where the system draws the splash screen itself (Android 12, API 31, and newer). */
    val hasSystemSplash: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /** True where apps keep their files in scoped storage (Android 10, API 29, and newer). */
    val scopedStorage: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
