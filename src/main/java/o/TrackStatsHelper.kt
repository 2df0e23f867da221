package o

/**
 * Statistics of a part of a track: distances along it and its climbs and descents.
 */
object TrackStatsHelper {

    /** The calculator of these statistics. */
    @JvmField
    val calc = Calc()

    class Calc {

        /** Distance in metres along [track] from its first point to the point at [index]. */
        fun getDistanceToPoint(track: TrackRecord, index: Int): Double {
            var dist = 0.0
            val last = minOf(index, track.pointsCount() - 1)
            for (i in 1..last) {
                dist += track.getPoint(i - 1).distanceTo(track.getPoint(i))
            }
            return dist
        }

        /**
         * Descent and ascent in metres (in this order, both positive) along [track] between the
         * points at [from] and [to]; points without an altitude are skipped.
         */
        fun getElevationChanges(track: TrackRecord, from: Int, to: Int): FloatArray {
            val result = floatArrayOf(0.0f, 0.0f)
            var prev: Location2? = null
            for (i in maxOf(from, 0)..minOf(to, track.pointsCount() - 1)) {
                val loc = track.getPoint(i)
                if (!loc.hasAltitude()) {
                    continue
                }
                prev?.let {
                    val diff = (loc.altitude - it.altitude).toFloat()
                    if (diff < 0) result[0] -= diff else result[1] += diff
                }
                prev = loc
            }
            return result
        }
    }
}
