/*
 * Creates the screen-lock toggle hardware-button action setting via HardwareButtonPrefs; unlike
 * map center, no code is set on its action values.
 */
package o

import com.dradenia.locus.core.R

internal object ScreenLockTogglePreference : () -> StringSetting {
    override fun invoke(): StringSetting = HardwareButtonPrefs.instance.createActionPreference(
            R.string.pref_hardware_buttons_action_screen_lock_toggle,
            "SCREEN_LOCK_TOGGLE",
            ActionValues("SCREEN_LOCK_TOGGLE")
    )
}
