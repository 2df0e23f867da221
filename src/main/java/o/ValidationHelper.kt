package o

/**
 * Brings a track's derived data in line with its points after an edit (merge, split, reverse,
 * smoothing).
 */
object ValidationHelper {

    /** Sanitizes breaks and waypoint indices, then recomputes the statistics. */
    @JvmStatic
    fun clean(track: TrackRecord) {
        track.sanitize()
        recompute(track, false, false)
    }

    /**
     * Recomputes the statistics from the points. With [keepDistance] the distance, with
     * [keepTime] the elapsed time of the current statistics stay.
     */
    @JvmStatic
    fun recompute(track: TrackRecord, keepDistance: Boolean, keepTime: Boolean) {
        val old = track.stats
        val scratch = TrackRecord()
        val builder = RouteCurveBuilder(scratch)
        scratch.breaks.addAll(track.breaks)
        for (point in track.points) builder.addPoint(point, false)
        val stats = scratch.stats
        if (keepDistance) stats.setDistance(old.getDistance())
        if (keepTime) stats.setElapsedTime(old.getElapsedTime())
        if (track.points.isNotEmpty()) {
            stats.setStartTime(track.points.first().time)
            stats.setEndTime(track.points.last().time)
        }
        stats.smoothed = old.smoothed
        track.stats = stats
    }

    /**
     * Gives points without a time (0) that lie between two timed points a time spread by
     * distance, then recomputes the statistics.
     */
    @JvmStatic
    fun fillGapsIfNeeded(track: TrackRecord) {
        val points = track.points
        var i = 0
        while (i < points.size) {
            if (points[i].time != 0L || i == 0) {
                i++
                continue
            }
            val start = i - 1
            var end = i
            while (end < points.size && points[end].time == 0L) end++
            if (end < points.size && points[start].time > 0L) {
                var total = 0.0
                for (j in start until end) total += GeoMath.distance(points[j], points[j + 1])
                var covered = 0.0
                for (j in start + 1 until end) {
                    covered += GeoMath.distance(points[j - 1], points[j])
                    val fraction = if (total > 0.0) covered / total else (j - start).toDouble() / (end - start)
                    points[j].time = points[start].time + ((points[end].time - points[start].time) * fraction).toLong()
                }
            }
            i = end
        }
        track.sanitize()
        recompute(track, false, false)
    }
}
