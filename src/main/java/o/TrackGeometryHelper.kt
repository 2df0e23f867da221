package o

/**
 * Measures along the points of a track: a point at a share of its length, the stretch where a
 * following track first runs back over the previous one, lengths and parts of a track.
 */
object TrackGeometryHelper {

    /** Points closer than this (metres) count as one place. */
    private const val SAME_PLACE_M = 5.0

    private fun distance(a: Location2, b: Location2): Double = Geodesy.distance(a.lon, a.lat, b.lon, b.lat)

    /**
     * Point at [share] (0 to 1) of the track's length; null for a track without points.
     */
    @JvmStatic
    fun nearestPoint(track: TrackRecord, share: Double): Location2? {
        val points = track.points
        if (points.isEmpty()) {
            return null
        }
        val total = distance(track, points.size - 1)
        var target = total * share.coerceIn(0.0, 1.0)
        for (i in 0 until points.size - 1) {
            val step = distance(points[i], points[i + 1])
            if (target <= step && step > 0.0) {
                val t = target / step
                return Location2(
                    points[i].lat + (points[i + 1].lat - points[i].lat) * t,
                    points[i].lon + (points[i + 1].lon - points[i].lon) * t
                )
            }
            target -= step
        }
        return Location2(points.last())
    }

    /**
     * The stretch where [second] starts by running back over the end of [first]: the index in
     * [first] where the shared stretch begins and the last index of [second] still on it; both -1
     * when the tracks share no stretch.
     */
    @JvmStatic
    fun sharedRange(first: TrackRecord, second: TrackRecord): Pair<Int, Int> {
        val a = first.points
        val b = second.points
        var i = a.size - 1
        var j = 0
        while (i >= 0 && j < b.size && distance(a[i], b[j]) <= SAME_PLACE_M) {
            i--
            j++
        }
        // the first points of both meet at the joining point: a shared stretch needs more
        return if (j > 1) Pair(i + 1, j - 1) else Pair(-1, -1)
    }

    /**
     * Length in metres along the track from its start to the point at [endIndex].
     */
    @JvmStatic
    fun distance(track: TrackRecord, endIndex: Int): Double {
        val points = track.points
        var length = 0.0
        for (i in 0 until minOf(endIndex, points.size - 1)) {
            length += distance(points[i], points[i + 1])
        }
        return length
    }

    /**
     * New track of the points [from] to [to] (inclusive) of the track.
     */
    @JvmStatic
    fun part(track: TrackRecord, from: Int, to: Int): TrackRecord {
        val points = track.points
        return TrackRecord().apply {
            name = track.name
            if (points.isNotEmpty()) {
                val end = to.coerceIn(0, points.size - 1)
                for (i in from.coerceIn(0, end)..end) {
                    this.points.add(Location2(points[i]))
                }
            }
        }
    }
}
