package o

/**
 * Switch used for controlling distance marker displaying on map.
 */
class TrackDistanceMarkersPreference(title: Int, summary: Int) : SwitchPreference(
        title,
        summary,
        "PREF_B_TRACK_DISTANCE_MARKERS",
        false) {

    /**
     * Called when user changed selected option
     */
    override fun onChanged() {
        // save info about change
        AppContext.trackDisplaySettings().setChanged(true)

        // send update request to map engine
        MapContent.get().refresh()
    }
}
