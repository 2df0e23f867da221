package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

/**
 * Text setting: after how many seconds the panels of the main screen hide, edited as a whole
 * number.
 */
class MenuHidingTimeoutPref(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : StringSetting(titleRes, descRes, key, defaultValue) {

    override fun configure(pref: EditTextPreference) {
        pref.setInputMode(EditTextPreference.InputMode.INTEGER)
        pref.setMinValue(0.0)
    }
}
