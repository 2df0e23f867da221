/*
 * Declares the settings entry for the antenna phase center offset, a text preference under a fixed
 * key with default "0", shown in the height unit.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference
import com.dradenia.locus.core.gis.R

/**
 * Preference item for antenna phase center offset.
 */
internal class AntennaOffsetPreference : PreferenceItem(
        R.string.antenna_phase_center_offset,
        R.string.antenna_phase_center_offset_desc,
        "KEY_S_ANTENNA_PHASE_CENTER_OFFSET",
        "0") {

    override fun configure(preference: EditTextPreference) {
        preference.setUnit(DisplayFormatter.heightUnit() as UnitFormat.UnitType)
        // Negative offsets are allowed, from -1.0 up to 1.0.
        preference.setMinValue(-1.0)
        preference.setMaxValue(1.0)
    }
}
