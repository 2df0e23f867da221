package o

import app.SdkLevels

/**
 * Switches of the device state readings.
 */
object Flags {

    /**
     * The signal's bar level (SignalStrength.getLevel, Android 6 and newer) stands in when the GSM
     * strength reads 0.
     */
    val signalLevelFallback: Boolean
        get() = SdkLevels.atLeastMarshmallow
}
