package o

/**
 * Actions on items of the map.
 */
object ActionTools {

    /**
     * Shows [track] on the main map: the map is centred on its middle point.
     */
    fun showTrack(track: TrackRecord?) {
        val points = track?.locations ?: return
        if (points.isEmpty()) return
        AppContext.mapContent().setCenter(points[points.size / 2])
    }
}
