/*
 * List setting for the map auto-load policy with three choices: no auto-load, same type only, or
 * any map. Labels come from string resources and the stored values come from integer resources.
 */
package o

import com.dradenia.locus.core.R

/**
 * Map auto load policy.
 */
internal class MapAutoLoadPreference(
	categoryTitles: Int,
	categorySummary: Int,
	key: String,
	defaultValue: String) : ListPrefBase(categoryTitles, categorySummary, key, defaultValue) {

	/**
	 * Keep this order in step with getEntryValues: the first label pairs with
	 * VALUE_MAP_AUTO_LOAD_NO, and so on.
	 */
	override fun getEntries(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getString(R.string.pref_map_auto_load_type_no),
			ResourceHelper.getString(R.string.pref_map_auto_load_type_same_only),
			ResourceHelper.getString(R.string.pref_map_auto_load_type_whatever)
		)
	}

	/**
	 * The integer resources are turned into strings because the list stores its selection as text.
	 */
	override fun getEntryValues(): Array<CharSequence> {
		return arrayOf(
			ResourceHelper.getInt(R.integer.VALUE_MAP_AUTO_LOAD_NO).toString(),
			ResourceHelper.getInt(R.integer.VALUE_MAP_AUTO_LOAD_SAME_TYPE).toString(),
			ResourceHelper.getInt(R.integer.VALUE_MAP_AUTO_LOAD_WHATEVER).toString()
		)
	}

}
