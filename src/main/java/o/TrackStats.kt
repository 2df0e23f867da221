package o

/**
 * Values computed over a track's points.
 */
object TrackStats {

    /** Length of the line through the points of [track], in metres. */
    @JvmStatic
    fun computeLength(track: TrackRecord): Double {
        var length = 0.0
        val points = track.locations
        for (i in 1 until points.size) {
            val a = points[i - 1]
            val b = points[i]
            length += Geodesy.distance(a.lon, a.lat, b.lon, b.lat)
        }
        return length
    }
}
