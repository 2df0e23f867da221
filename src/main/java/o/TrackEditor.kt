package o

/**
 * Changes of tracks shown on screens.
 */
object TrackEditor {

    /**
     * The track with [trackId] was changed in the database: [track], when it is that track, takes
     * the stored name and update time.
     */
    fun update(track: TrackRecord?, trackId: Long) {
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

    /** Editor of the points and waypoints of [track]. */
    operator fun invoke(track: TrackRecord): Edit = Edit(track)

    /** Changes of one track's points and waypoints. */
    class Edit(val track: TrackRecord) {

        /** Turns the track round: its points, breaks and waypoints in reverse order. */
        fun reverse() = TrackOperations.reverseTrack(track)

        /**
         * Adds [wpt] as a waypoint of the track, at the track point nearest to it; with
         * [sortPoints] the waypoints are then ordered along the track.
         */
        fun add(wpt: ProfileRecord, sortPoints: Boolean = true) {
            wpt.catalog = track
            val index = track.nearestPointIndex(wpt.location)
            wpt.setParameter(CoursePointUtils.PARAM_POINT_INDEX, if (index >= 0) index.toString() else null)
            track.waypoints.add(wpt)
            if (sortPoints) {
                track.waypoints.sortBy { CoursePointUtils.pointIndex(it) }
            }
        }
    }
}
