package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class QuickMapSwitchPreference(
    i1: Int, i2: Int, defaultValue: String
) : EditPreference(
    i1, i2, "KEY_I_QUICK_MAP_SWITCH_NUM_OF_OFFLINE_MAPS", defaultValue
) {

    /**
     * The input is an integer count from 0 to 20, and zero is allowed.
     */
    override fun configure(pref: EditTextPreference) {
        pref.inputType = EditTextPreference.InputMode.INTEGER
        pref.minValue = 0.0
        pref.maxValue = 20.0
    }
}
