package o

/**
 * Changes of tracks shown on screens.
 */
object TrackEditor {

    /**
     * The track with [trackId] was changed in the database: [track], when it is that track, takes
     * the stored name and update time.
     */
    fun update(track: Catalog2?, trackId: Long) {
        if (track == null || track.id != trackId) return
        val stored = TrackDatabases.DATABASE.getRecorder().find(trackId, false) ?: return
        track.setName(stored.name)
        track.timeUpdated = stored.timeUpdated
    }

    /**
     * [point], one of the points of [track], was edited: the track takes it in place of its old
     * copy (same id). @return the point was found in the track
     */
    @JvmStatic
    fun updateTrack(track: Track?, point: ProfileRecord): Boolean {
        val waypoints = point.catalog?.waypoints ?: return false
        val index = waypoints.indexOfFirst { it.id == point.id }
        if (index < 0) return false
        waypoints[index] = point
        return true
    }
}
