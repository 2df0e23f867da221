package o

/**
 * Setting for visibility of map layout points.
 */
class MapItemsPointsPreference : BooleanPrefBase("KEY_B_MAP_ITEMS_POINTS_VISIBLE", true) {

	/**
	 * Content refreshes before the points change event is written.
	 */
	override fun onClick() {
		MapContent.getInstance().refresh()

		bFR.write().write(Selection.ChangeEvent(Selection.ItemType.POINTS))
	}
}
