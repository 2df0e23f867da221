/*
 * Numeric setting whose key and summary come from the caller and which accepts only values above
 * zero. Input is parsed with NumberParser.parseLong, and a result of 0 or below shows an
 * invalid-value message and returns false, so the base handler never sees it. Accepted values go
 * to the base handler, and a change refreshes the activity's panels.
 */
package o

import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import com.dradenia.locus.core.R

class PositiveNumberPreference(keyId: Int, descriptionId: Int, key: String,
                               summary: String) : NumberPreferenceBase(keyId, descriptionId, key, summary) {
    /**
     * Enablement follows the boolean PrefsRegistry stores under PrefsRegistry.key.
     */
    override fun isEnabled() = PrefsRegistry.prefs.getBoolean(PrefsRegistry.key)
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    override fun setupEditText(preference: EditTextPreference) {
        preference.setOnBindEditTextListener(DisplayFormatter.instance.numberInputBinder())
    }

    override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
        var success = false

        val value = NumberParser.parseLong(o)
        if (value > 0) {
            success = super.onPreferenceChange(preference, o)
        } else {
            // inform user about invalid value
            MessageHelper.showMessage(R.string.invalid_value)
        }

        return success
    }

    override fun onPrefChanged() {
        // update information about panel
        AppContext.activity().panelHelper.updatePanels()
    }
}
