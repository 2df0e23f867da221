package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class QuickMapSwitchPreference(
        @StringRes title: Int,
        @StringRes summary: Int,
        value: String) :
        StringPreference(
                title = title,
                summary = summary,
                key = "KEY_I_QUICK_MAP_SWITCH_NUM_OF_ONLINE_MAPS",
                defValue = value
        ) {

    /**
     * Whole-number count from 0 to 20; zero is allowed, unlike the simplification zoom minimum of
     * 1.
     */
    override fun configure(preference: EditTextPreference) {
        preference.setInputType(EditTextPreference.InputMode.INTEGER)
        preference.setMinValue(0.0)
        preference.setMaxValue(20.0)
    }
}
