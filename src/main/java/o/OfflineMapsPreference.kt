package o

/**
 * Whether use on-line maps as off-line
 */
internal class OfflineMapsPreference(
	categoryTitles: Int,
	categorySummary: Int
) : BooleanPrefBase(categoryTitles, categorySummary, "KEY_B_MAP_OFFLINE_MODE_FOR_ONLINE_MAPS", false) {

	/**
	 * Map controller re-applies offline mode after the toggle: the main map is drawn again.
	 */
	override fun onClick() {
		MapContent.instance.refresh()
	}

}
