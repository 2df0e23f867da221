package o

/**
 * Points of a track at a share of its way, interpolated between its recorded points: by time (for
 * a track with times) or by distance. A share outside 0..1, or a track without two points, gives
 * no point (null).
 */
object TrackInterpolator {

    /** The point at [fraction] of the time between the track's first and last point. */
    @JvmStatic
    fun sampleAtTime(track: TrackRecord, fraction: Double): Location2? {
        val n = track.pointsCount()
        if (n < 2 || fraction < 0.0 || fraction > 1.0) {
            return null
        }
        val first = track.getPoint(0).time
        val last = track.getPoint(n - 1).time
        if (last <= first) {
            return null
        }
        val time = first + fraction * (last - first)
        for (i in 1 until n) {
            val a = track.getPoint(i - 1)
            val b = track.getPoint(i)
            if (b.time >= time) {
                val span = (b.time - a.time).toDouble()
                return between(a, b, if (span <= 0.0) 1.0 else (time - a.time) / span)
            }
        }
        return Location2(track.getPoint(n - 1))
    }

    /** The point at [fraction] of the track's length. */
    @JvmStatic
    fun sampleAtDistance(track: TrackRecord, fraction: Double): Location2? {
        val n = track.pointsCount()
        if (n < 2 || fraction < 0.0 || fraction > 1.0) {
            return null
        }
        val steps = DoubleArray(n)
        for (i in 1 until n) {
            steps[i] = steps[i - 1] + distance(track.getPoint(i - 1), track.getPoint(i))
        }
        val target = fraction * steps[n - 1]
        for (i in 1 until n) {
            if (steps[i] >= target) {
                val span = steps[i] - steps[i - 1]
                return between(track.getPoint(i - 1), track.getPoint(i),
                        if (span <= 0.0) 1.0 else (target - steps[i - 1]) / span)
            }
        }
        return Location2(track.getPoint(n - 1))
    }

    private fun distance(a: Location2, b: Location2): Double {
        val result = FloatArray(1)
        android.location.Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result)
        return result[0].toDouble()
    }

    private fun between(a: Location2, b: Location2, t: Double): Location2 {
        val p = Location2(a)
        p.latitude = a.latitude + (b.latitude - a.latitude) * t
        p.longitude = a.longitude + (b.longitude - a.longitude) * t
        if (a.hasAltitude && b.hasAltitude) {
            p.altitude = a.altitude + (b.altitude - a.altitude) * t
        }
        return p
    }
}
