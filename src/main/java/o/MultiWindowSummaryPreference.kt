/*
 * Boolean setting whose summary shows the current hold-center mode and whose click tells the map
 * controller that hold-center changed.
 */
package o

import com.dradenia.locus.core.R

// Hold button method
internal class MultiWindowSummaryPreference(
	categoryTitles: Int,
	categorySummary: Int,
	key: String,
	defaultValue: Boolean
) : BooleanPrefBase(categoryTitles, categorySummary, key, defaultValue) {

	/**
	 * currValue is ignored; the text is formatted from the hold-center preference's current value
	 * instead.
	 */
	override fun summary(currValue: Boolean): CharSequence {
		return ResourceHelper.getString(R.string.pref_hold_center_method_desc,
				HoldCenterPrefs.instance.holdCenterPref().currentValue())
	}

	override fun onClick() {
		MainScreen.getMapController().onHoldCenterChanged()
	}
}
