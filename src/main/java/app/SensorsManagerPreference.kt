/*
 * Defines one preference click action that, when clicked, opens the settings screen through
 * ScreenLauncher and then returns true from the click handler.
 */
package app

import androidx.preference.Preference

object SensorsManagerPreference {

    val sensorsManager: PreferenceClickAction = object : PreferenceClickAction(
        com.dradenia.android.sensors.R.string.sen_sensors_manager,
        com.dradenia.android.sensors.R.string.sen_sensors_manager_desc,
        "PREF_CLICK_SENSORS_MANAGER"
    ) {
        override fun onPreferenceClick(end: ScreenHost, toPreference: Preference): Boolean {
            ScreenLauncher.launch(
                sourceType = 10706L,
                activity = end,
                itemType = ButtonType.SETTINGS_SCREEN)

            return true
        }
    }
}
