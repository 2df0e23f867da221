package o

import android.os.Build

/**
 * Android versions the app checks for.
 */
object Android {

    /** Android 7.0 (API 24) or newer: multi-window mode and its launch flags exist. */
    @JvmField
    val SDK_N: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
