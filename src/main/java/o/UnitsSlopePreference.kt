/*
 * List setting for slope units, stored as "0" for percent or "1" for degrees, with percent as the
 * default.
 */
package o

import com.dradenia.locus.core.R

internal class UnitsSlopePreference(
	categoryTitles: Int,
	categorySummary: Int) : ListPrefBase(categoryTitles, categorySummary, "KEY_S_UNITS_SLOPE", "0") {

	override fun getEntries(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getString(R.string.pref_units_slope_percent),
			ResourceHelper.getString(R.string.pref_units_slope_degree)
		)
	}

	override fun getEntryValues(): Array<CharSequence> {
		return arrayOf("0", "1")
	}

	/**
	 * Applies the choice at once: the stored value, read as an Int, becomes the slope unit, so 1
	 * selects degrees.
	 */
	override fun onClick() {
		UnitsManager.getSlopeUnit().setUnit(valueAsInt())
	}
}
