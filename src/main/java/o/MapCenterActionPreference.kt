/*
 * Creates the map-center hardware-button action setting through the shared HardwareButtonPrefs
 * instance, setting a code on its action values first.
 */
package o

import com.dradenia.locus.core.R

internal object MapCenterActionPreference : () -> StringSetting {
    override fun invoke(): StringSetting = HardwareButtonPrefs.instance.createActionPreference(
        R.string.pref_hardware_buttons_action_map_center,
        "MAP_CENTER",
        ActionValues("MAP_CENTER").apply { setCode(31) }
    )
}
