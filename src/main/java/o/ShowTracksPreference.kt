/*
 * Boolean setting KEY_B_MAP_ITEMS_TRACKS_VISIBLE, default true; a change redraws the map content
 * and posts a tracks selection change on the default EventBus.
 */
package o
import org.greenrobot.eventbus.EventBus

class ShowTracksPreference : BooleanPreferenceBase("KEY_B_MAP_ITEMS_TRACKS_VISIBLE", true) {

    override fun onPrefChanged() {
        MapContent.instance.redraw()
        EventBus.getDefault().post(Selection.ChangeEvent(Selection.ItemType.TRACKS))
    }
}
