/*
 * Offers a two-option choice between sorting by the fixed GPS location and sorting by the map
 * screen center.
 */
package o

import com.dradenia.locus.core.R as Res

class DataSortPreference(
    title: Int, summary: Int, key: String, defaultValue: String
) : ChoicePreference(
    title, summary, key, defaultValue
) {

    /**
     * Labels pair with getEntryValues by index, so both arrays must keep the same order and
     * length.
     */
    override fun getEntries(): Array<CharSequence> {
        return arrayOf<CharSequence>(
            ResourceUtils.s(Res.string.pref_point_default_location_gps),
            ResourceUtils.s(Res.string.pref_point_default_location_map_screen_center)
        )
    }

    /**
     * The integer resources are stored as text; index 0 is the GPS option and index 1 the map
     * screen center.
     */
    override fun getEntryValues(): Array<CharSequence> {
        return arrayOf<CharSequence>(
            ResourceUtils.i(Res.integer.VALUE_DATA_SORT_BY_FIXED_GPS).toString(),
            ResourceUtils.i(Res.integer.VALUE_DATA_SORT_BY_MAP_SCREEN_CENTER).toString()
        )
    }
}
