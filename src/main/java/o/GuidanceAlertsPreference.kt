/*
 * List setting stored under KEY_S_GUIDANCE_TRACK_NUM_OF_ALERTS that offers four guidance alert
 * levels, from none to high, backed by TurnRouteBuilder.Level.
 */
package o

import com.dradenia.locus.core.R

/**
 * Class for setting guiding alerts.
 */
class GuidanceAlertsPreference(
	categoryTitles: Int,
	categorySummary: Int,
	defaultValue: String) : ListPrefBase(categoryTitles, categorySummary, "KEY_S_GUIDANCE_TRACK_NUM_OF_ALERTS", defaultValue) {

	/**
	 * Labels pair with getEntryValues by position, so both arrays must keep the same order and
	 * length.
	 */
	override fun getEntries(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getString(R.string.num_of_orders_none),
			ResourceHelper.getString(R.string.num_of_orders_low),
			ResourceHelper.getString(R.string.num_of_orders_medium),
			ResourceHelper.getString(R.string.num_of_orders_high)
		)
	}

	/**
	 * Stored values are enum ordinals as strings, so reordering TurnRouteBuilder.Level would
	 * silently change the meaning of values already saved.
	 */
	override fun getEntryValues(): Array<CharSequence> {
		return arrayOf(
			TurnRouteBuilder.Level.NONE.ordinal.toString(),
			TurnRouteBuilder.Level.LOW.ordinal.toString(),
			TurnRouteBuilder.Level.MEDIUM.ordinal.toString(),
			TurnRouteBuilder.Level.HIGH.ordinal.toString()
		)
	}
}
