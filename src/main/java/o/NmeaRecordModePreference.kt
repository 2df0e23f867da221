/*
 * List setting for when NMEA data is recorded: never, during track recording, or always. Any
 * change makes GpsSourceManager reload its settings.
 */
package o

import com.dradenia.locus.core.R

open class NmeaRecordModePreference(
	categoryTitles: Int,
	categorySummary: Int,
	key: String,
	defaultValue: String) : ListPrefBase(categoryTitles, categorySummary, key, defaultValue) {

	/**
	 * Label order must match getEntryValues, because the two arrays pair by index.
	 */
	override fun getEntries(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getString(R.string.never),
			ResourceHelper.getString(R.string.track_record),
			ResourceHelper.getString(R.string.always)
		)
	}

	/**
	 * Values are resource integers turned into strings, as the list stores text.
	 */
	override fun getEntryValues(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getInt(R.integer.VALUE_GPS_RECORD_NMEA_NEVER).toString(),
			ResourceHelper.getInt(R.integer.VALUE_GPS_RECORD_NMEA_AS_TRACK_RECORD).toString(),
			ResourceHelper.getInt(R.integer.VALUE_GPS_RECORD_NMEA_ALWAYS).toString()
		)
	}

	/**
	 * The GPS source manager rereads settings so the new recording mode takes effect.
	 */
	override fun onClick() {
		GpsSourceManager.instance.onSettingsChanged()
	}
}
