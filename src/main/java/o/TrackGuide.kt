package o

/**
 * Guidance along a track, as the main screen shows it: what is left from the last known location
 * to the end of the track followed now.
 */
class TrackGuide(
    text: CharSequence,
    tracks: List<Track2>,
    trackIndex: Int = 0
) : Guide(text, tracks, trackIndex) {

    /**
     * Distance (metres) left to the end of the track: to its point nearest to the last known
     * location, then along the track. NaN without a location or a track point.
     */
    fun distanceToEnd(): Double {
        val points = track()?.getGeometry() ?: return Double.NaN
        val from = LocationTracker.instance.knownLocation() ?: return Double.NaN
        if (points.isEmpty()) {
            return Double.NaN
        }
        var nearest = 0
        var nearestDistance = Float.MAX_VALUE
        points.forEachIndexed { i, point ->
            val d = from.distanceTo(point)
            if (d < nearestDistance) {
                nearestDistance = d
                nearest = i
            }
        }
        var rest = nearestDistance.toDouble()
        for (i in nearest until points.size - 1) {
            rest += points[i].distanceTo(points[i + 1])
        }
        return rest
    }

    /**
     * Time (ms) left to the end of the track at the current speed, 0 while not moving or
     * nothing is left to measure.
     */
    fun timeToEnd(): Long {
        val speed = LocationTracker.instance.knownLocation()?.speed() ?: return 0L
        val distance = distanceToEnd()
        if (speed <= 0f || distance.isNaN()) {
            return 0L
        }
        return (distance / speed * 1000.0).toLong()
    }
}
