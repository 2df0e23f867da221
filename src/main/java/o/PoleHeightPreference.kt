/*
 * Declares the settings entry for pole height, a text preference with default "0", edited in the
 * height unit within 0.0 to 5.0.
 */
package o

import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import com.dradenia.locus.core.gis.R

/**
 * Preference item for pole height.
 */
internal class PoleHeightPreference : PreferenceItem(
        R.string.pole_height,
        R.string.pole_height_desc,
        "KEY_S_POLE_HEIGHT",
        "0") {

    override fun configure(preference: EditTextPreference) {
        preference.setUnit(DisplayFormatter.heightUnit() as UnitFormat.UnitType)
        preference.setMinValue(0.0)
        preference.setMaxValue(5.0)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Zero is accepted, but any negative value is rejected before reaching the base class, so
        // "-0.5" returns false.
        return if (NumberParser.toFloat(newValue) >= 0) {
            super.onPreferenceChange(preference, newValue)
        } else false
    }
}
