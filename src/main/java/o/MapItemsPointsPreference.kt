package o

import org.greenrobot.eventbus.EventBus

/**
 * Setting for visibility of map layout points.
 */
class MapItemsPointsPreference : BooleanPrefBase("KEY_B_MAP_ITEMS_POINTS_VISIBLE", true) {

	/**
	 * Content refreshes before the points change event is written.
	 */
	override fun onClick() {
		MapContent.instance.refresh()

		EventBus.getDefault().post(Selection.ChangeEvent(Selection.ItemType.POINTS))
	}
}
