package o

import android.os.Build

/**
 * What the device's GNSS status reports.
 */
object GnssSupport {

    /** The status tells the carrier frequency of each signal (Android 8). */
    @JvmStatic
    val carrierEnabled: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
