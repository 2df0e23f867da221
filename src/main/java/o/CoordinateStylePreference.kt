package o

import com.dradenia.locus.core.R

/**
 * Item for coordinate format settings
 */
class CoordinateStylePreference(
        title: Int,
        summary: Int,
        key: String
) : ListPreference(
        title,
        summary,
        key,
        "501") {

    /**
     * Get list of entries for preference.
     */
    override fun entries() = arrayOf<CharSequence>(getString(R.string.pref_units_coo_latlon_01),
            getString(R.string.pref_units_coo_latlon_02),
            getString(R.string.pref_units_coo_latlon_03),
            getString(R.string.pref_units_coo_latlon_04))

    /**
     * Get list of entry values for preference.
     */
    override fun entryValues() = arrayOf<CharSequence>("500", "501", "502", "503")
}
