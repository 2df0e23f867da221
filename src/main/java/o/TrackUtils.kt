package o

/**
 * Checks of tracks the track screens use.
 */
object TrackUtils {

    /**
     * Length in metres of [track]'s line from point [start] to point [end] (the sum of the
     * distances between its points; 0 when end is not after start). Indexes are clamped to the
     * track's points.
     */
    @JvmStatic
    fun computeLength(track: TrackRecord, start: Int, end: Int): Double {
        val points = track.locations
        val last = minOf(end, points.size - 1)
        var length = 0.0
        for (i in maxOf(start, 0) + 1..last) {
            length += points[i - 1].distanceTo(points[i])
        }
        return length
    }

    /**
     * Readies [track] for a computation of its values: its statistics start empty (keeping the
     * start time) and, unless [keepBreaks], its line has no breaks.
     */
    @JvmStatic
    fun prepare(track: TrackRecord, keepBreaks: Boolean) {
        val start = track.startTime
        track.stats = RideSummary()
        track.stats.setStartTime(start)
        if (!keepBreaks) {
            track.breaks.clear()
        }
    }

    /** [index] when it is the index of a point of [track] at or after [from], otherwise -1. */
    @JvmStatic
    fun findPointIndex(track: TrackRecord, index: Int, from: Int): Int =
        if (index >= from && index >= 0 && index < track.locations.size) index else -1

    /** @return `true` for no track or a track without points and waypoints */
    @JvmStatic
    fun isEmpty(track: TrackRecord?): Boolean = TrackRules.isEmpty(track)

    /** @return `true` while [track] is recorded, so it still grows */
    @JvmStatic
    fun isLiveTrack(track: TrackRecord?): Boolean = TrackRules.isRecorded(track)

    /** @return `true` when [track] has points to show on the map */
    @JvmStatic
    fun canShowOnMap(track: TrackRecord?): Boolean = track != null && track.locations.isNotEmpty()

    /**
     * @return `true` when [track] can be worked with (stored or recorded); with [notify] the user
     * is told when it can't
     */
    @JvmStatic
    fun isTrackOpen(track: TrackRecord?, notify: Boolean): Boolean = TrackRules.check(track, notify)

    /** The stored track with [id] and its points, `null` when none is stored. */
    fun getTrack(id: Long): TrackRecord? = TrackDatabases.DATABASE.getRecorder().find(id, true)

    /** Colour of the line of [track], 0 when it has no line style. */
    fun getColor(track: TrackRecord): Int = track.style?.lineStyle?.color ?: 0

    /**
     * Places the found point [point] at [location] (a search result's point); the two flags are
     * kept in the callers' form and change nothing.
     */
    @JvmStatic
    fun preparePoint(point: ProfileRecord, location: Location2, flag1: Boolean, flag2: Boolean) {
        point.location = location
    }

    /** Index of the point of [track] nearest to [location], -1 for a track without points. */
    fun indexOf(track: TrackRecord, location: Location2): Int {
        var best = -1
        var bestDistance = Double.MAX_VALUE
        for (i in 0 until track.count()) {
            val d = track.getPoint(i).distanceTo(location).toDouble()
            if (d < bestDistance) {
                bestDistance = d
                best = i
            }
        }
        return best
    }
}
