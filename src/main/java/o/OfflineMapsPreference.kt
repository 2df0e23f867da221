package o

/**
 * Whether use on-line maps as off-line
 */
internal class OfflineMapsPreference(
	categoryTitles: Int,
	categorySummary: Int
) : BooleanPrefBase(categoryTitles, categorySummary, "KEY_B_MAP_OFFLINE_MODE_FOR_ONLINE_MAPS", false) {

	/**
	 * Map controller re-applies offline mode after the toggle.
	 */
	override fun onClick() {
		MainScreen.getMapController().onOfflineModeChanged()
	}

}
