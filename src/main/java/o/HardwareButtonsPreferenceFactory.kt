/*
 * Builds the hardware control setting once; its default comes from PrefsRegistry rather than from
 * a fixed resource.
 */
package o

import com.dradenia.locus.core.R

val hardwareControlPref by lazy {
    HardwareButtonsPreference(
            R.string.pref_use_hardware_buttons,
            R.string.pref_use_hardware_buttons_desc,
            ResourceUtils.getString(R.string.KEY_S_HARDWARE_CONTROL),
            PrefsRegistry.getDefaultHardwareControl()
    )
}
