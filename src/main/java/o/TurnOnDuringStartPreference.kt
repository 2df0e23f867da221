/*
 * List setting for turning GPS on at startup: always, restore the previous state, or never. Labels
 * and their integer resource values pair by index.
 */
package o

import com.dradenia.locus.core.R

internal class TurnOnDuringStartPreference(
	categoryTitles: Int,
	categorySummary: Int,
	key: String,
	defaultValue: String) : ListPrefBase(categoryTitles, categorySummary, key, defaultValue) {

	override fun getEntries(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getString(R.string.always),
			ResourceHelper.getString(R.string.previous_state),
			ResourceHelper.getString(R.string.never)
		)
	}

	/**
	 * Order matches getEntries: ALWAYS, then LAST for the previous state, then NEVER.
	 */
	override fun getEntryValues(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getInt(R.integer.VALUE_GPS_TURN_ON_DURING_START_ALWAYS).toString(),
			ResourceHelper.getInt(R.integer.VALUE_GPS_TURN_ON_DURING_START_LAST).toString(),
			ResourceHelper.getInt(R.integer.VALUE_GPS_TURN_ON_DURING_START_NEVER).toString()
		)
	}
}
