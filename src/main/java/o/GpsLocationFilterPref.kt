package o

import com.dradenia.locus.core.R

/**
 * Strength of the filter applied to GNSS locations, from none to heavy.
 */
class GpsLocationFilterPref(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : ListPrefBase(titleRes, descRes, key, defaultValue) {

    override fun getEntries(): Array<CharSequence> = arrayOf(
        ResourceHelper.getString(R.string.pref_gps_location_filter_disabled),
        ResourceHelper.getString(R.string.pref_gps_location_filter_light),
        ResourceHelper.getString(R.string.pref_gps_location_filter_medium),
        ResourceHelper.getString(R.string.pref_gps_location_filter_heavy)
    )

    override fun getEntryValues(): Array<CharSequence> = arrayOf(
        ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_DISABLED).toString(),
        ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_LIGHT).toString(),
        ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_MEDIUM).toString(),
        ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_HEAVY).toString()
    )
}
