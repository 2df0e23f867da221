package o

/** Points of a track found by a location. */
object PoiLocation {

    /**
     * Index of the point of [track], from [start] on, whose time is nearest to the time of [loc];
     * with [checkDistance] only a point within [maxDistance] metres of [loc] counts. -1 if none.
     */
    @JvmStatic
    fun indexOfTime(track: TrackRecord, loc: Location2, start: Int, checkDistance: Boolean, maxDistance: Double): Int {
        val points = track.points()
        var best = -1
        var bestDiff = Long.MAX_VALUE
        for (i in start.coerceAtLeast(0) until points.size) {
            val p = points[i]
            if (checkDistance && PointUtils.distance(p, loc) > maxDistance) continue
            val diff = Math.abs(p.time() - loc.time())
            if (diff < bestDiff) {
                bestDiff = diff
                best = i
            }
        }
        return best
    }
}
