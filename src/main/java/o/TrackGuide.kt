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
        val nearest = nearestIndex()
        if (nearest < 0) {
            return Double.NaN
        }
        var rest = from.distanceTo(points[nearest]).toDouble()
        for (i in nearest until points.size - 1) {
            rest += points[i].distanceTo(points[i + 1])
        }
        return rest
    }

    /**
     * Index of the point of the track nearest to the last known location, -1 without a location
     * or a track point.
     */
    fun nearestIndex(): Int {
        val points = track()?.getGeometry() ?: return -1
        val from = LocationTracker.instance.knownLocation() ?: return -1
        var nearest = -1
        var nearestDistance = Float.MAX_VALUE
        points.forEachIndexed { i, point ->
            val d = from.distanceTo(point)
            if (d < nearestDistance) {
                nearestDistance = d
                nearest = i
            }
        }
        return nearest
    }

    /**
     * Point of the track the guidance leads to next: the one after the nearest point (the nearest
     * one while it is the last), `null` without a location or a track point.
     */
    fun nextPoint(): Location2? {
        val points = track()?.getGeometry() ?: return null
        val nearest = nearestIndex()
        if (nearest < 0) {
            return null
        }
        return points[minOf(nearest + 1, points.size - 1)]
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
