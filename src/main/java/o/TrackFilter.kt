package o

/**
 * Reduced forms of tracks.
 */
object TrackFilter {

    /**
     * [track] cut to its first [maxKm] kilometres: a copy with the points up to that distance, or
     * [track] itself when it is not longer.
     */
    fun limit(track: TrackRecord, maxKm: Int): Track2 {
        val points = track.locations
        var dist = 0.0
        for (i in 1 until points.size) {
            dist += PointUtils.distance(points[i - 1], points[i])
            if (dist > maxKm * 1000.0) {
                val copy = SerializableBase.read(Track2::class.java, ByteReader(track.getAsBytes()))
                copy.locations = ArrayList(points.subList(0, i))
                return copy
            }
        }
        return Track2.of(track)
    }
}
