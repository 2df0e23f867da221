/*
 * Builds the hardware-buttons screen-lock boolean setting, passing its key and default by name; it
 * is enabled by default.
 */
package o

import com.dradenia.locus.core.R

internal object HardwareButtonsScreenLockPreference : () -> BooleanSetting {
    override fun invoke() = BooleanSetting(
        R.string.pref_hardware_buttons_enabled_screen_lock,
        R.string.pref_hardware_buttons_enabled_screen_lock_desc,
        key = "KEY_B_HARDWARE_BUTTONS_ENABLED_SCREEN_LOCK",
        default = true
    )
}
