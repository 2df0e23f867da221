/*
 * List setting with four orientation filter strengths: none, light, medium and heavy. Labels come
 * from sensor string resources, and stored values come from the GPS location filter integer
 * resources.
 */
package o

import com.dradenia.locus.core.R

open class SensorsOrientFilterPreference(
	categoryTitles: Int,
	categorySummary: Int,
	key: String,
	defaultValue: String
) : ListPrefBase(categoryTitles, categorySummary, key, defaultValue) {

	/**
	 * The labels run from weakest to strongest and pair by index with getEntryValues, so both
	 * arrays must keep this order.
	 */
	override fun getEntries(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getString(R.string.pref_sensors_orient_filter_no_filter),
			ResourceHelper.getString(R.string.pref_sensors_orient_filter_ligth),
			ResourceHelper.getString(R.string.pref_sensors_orient_filter_medium),
			ResourceHelper.getString(R.string.pref_sensors_orient_filter_heavy)
		)
	}

	/**
	 * Each resource integer is stored as a string; the first one,
	 * VALUE_GPS_LOCATION_FILTER_DISABLED, pairs with the no-filter label.
	 */
	override fun getEntryValues(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_DISABLED).toString(),
			ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_LIGHT).toString(),
			ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_MEDIUM).toString(),
			ResourceHelper.getInt(R.integer.VALUE_GPS_LOCATION_FILTER_HEAVY).toString()
		)
	}
}
