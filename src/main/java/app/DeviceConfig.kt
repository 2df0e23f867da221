package app

import android.os.Build

/**
 * What the device's system offers, read from its API level.
 */
object DeviceConfig {

    /**
     * `true` when networks report whether their connection to the internet was validated
     * (NetworkCapabilities.NET_CAPABILITY_VALIDATED, API 23), so a validated network may be taken
     * as usable.
     */
    val allowValidatedNetwork: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
