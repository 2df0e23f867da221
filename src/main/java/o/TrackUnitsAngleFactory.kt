package o

import com.dradenia.locus.core.R

/**
 * Item for angle units settings
 */
class TrackUnitsAngleFactory(
        title: Int,
        summary: Int
) : ListPreference(
        title,
        summary,
        "KEY_S_UNITS_ANGLE",
        "0") {

    /**
     * Get list of entries for preference.
     */
    override fun entries() = arrayOf<CharSequence>(
            getString(R.string.pref_units_angle_degree),
            getString(R.string.pref_units_angle_mil),
            getString(R.string.pref_units_angle_russian_mil),
            getString(R.string.pref_units_angle_us_artillery_mil)
    )

    /**
     * Get list of entry values for preference.
     */
    override fun entryValues() = arrayOf<CharSequence>("0", "1", "2", "3")

    /**
     * Called when user changed selected option
     */
    override fun onChanged() {
        // send change event to settings
        DisplayFormatter.angleUnits().update(currentValue())
    }
}
