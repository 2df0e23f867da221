/*
 * Declares the settings entry for minimum valid accuracy, with the key and default supplied by the
 * caller; the editor shows the elevation unit and limits input to 0.01 to 100.0.
 */
package o

import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import com.dradenia.locus.core.gis.R

/**
 * Preference item for minimum valid accuracy.
 * @param key preference key
 * @param default default value
 */
internal class MinValidAccuracyPreference(key: String, default: String)
    : PreferenceItem(
        R.string.min_valid_accuracy,
        R.string.min_valid_accuracy_desc,
        key,
        default) {

    override fun configure(preference: EditTextPreference) {
        preference.setUnit(DisplayFormatter.elevationUnit() as UnitFormat.UnitType)
        preference.setMinValue(0.01)
        preference.setMaxValue(100.0)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Rejects zero or negative input before the base class sees it, so "0" returns false.
        return if (NumberParser.toFloat(newValue) > 0) {
            super.onPreferenceChange(preference, newValue)
        } else false
    }
}
