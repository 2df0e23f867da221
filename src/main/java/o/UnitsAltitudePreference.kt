package o

import com.dradenia.locus.core.R

/**
 * Item for altitude units getting
 */
class UnitsAltitudePreference(
    title: Int,
    summary: Int,
    defaultValue: String
) : ListPreference(
    title,
    summary,
    "KEY_S_UNITS_ALTITUDE",
    defaultValue) {

    /**
     * Get list of entries for preference.
     */
    override fun entries() = arrayOf<CharSequence>(getString(R.string.meters),
        getString(R.string.feet))

    /**
     * Get list of entry values for preference.
     */
    override fun entryValues() = arrayOf<CharSequence>("0", "1")

    /**
     * Called when user changed selected option
     */
    override fun onChanged() {
        // send change event to settings
        DisplayFormatter.altitudeUnits().setValue(currentValue())
    }
}
