package o

class ShowTracksPreference : BooleanPreferenceBase("KEY_B_MAP_ITEMS_TRACKS_VISIBLE", true) {

    /**
     * Redraws the map, then posts a tracks selection change event.
     */
    override fun onPrefChanged() {
        MapContent.instance.mapView.redraw()
        EventHub.instance.post(Selection.Change(Selection.Kind.TRACKS))
    }
}
