/*
 * Builds the hardware-button preference that binds a button to the GPS_ON_OFF action, handing
 * label and values to HardwareButtonPrefs.createButtonPreference.
 */
package o

import com.dradenia.locus.core.R

/**
 * GPS hardware buttons preference provider.
 */
internal object HardwareButtonsGpsProvider : () -> EditPreference {

    override fun invoke(): EditPreference {
        val values = ActionValues("GPS_ON_OFF")
        values.iconResource = 35
        return HardwareButtonPrefs.createButtonPreference(
            R.string.pref_hardware_buttons_action_gps,
            "GPS",
            values
        )
    }
}
