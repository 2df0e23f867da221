@file:JvmName("TrackPointsKt")

package o

/**
 * @return `true` when the track's content (its points or waypoints) is loaded in memory, so a
 * screen can show it without reading the database first
 */
fun isLoaded(track: TrackRecord): Boolean = track.hasContent()

/**
 * @return `true` when the track holds at least one track point
 */
fun hasPoints(track: TrackRecord): Boolean = track.locations.isNotEmpty()

/**
 * The points of [track] as [TrackPoint]s: each point itself when it is one, otherwise a copy.
 */
fun trackPoints(track: TrackRecord): List<TrackPoint> =
    track.locations.map { it as? TrackPoint ?: TrackPoint(it) }

/**
 * The point of [track] at [index], `null` when the track has no point there.
 */
fun getPoint(track: TrackRecord, index: Int): Location2? = track.locations.getOrNull(index)

/**
 * Index of the point of [track] nearest to [location], -1 when the track has no points.
 */
fun findNearest(track: TrackRecord, location: Location2): Int {
    var nearest = -1
    var nearestDist = Double.MAX_VALUE
    track.locations.forEachIndexed { i, point ->
        val dist = GeoMath.distance(point, location)
        if (dist < nearestDist) {
            nearest = i
            nearestDist = dist
        }
    }
    return nearest
}

/**
 * Setup of the lists of a track's values (the pages of the track screen).
 */
object TrackPoints {

    /** This object, under the name the pages use. */
    val get: TrackPoints
        get() = this

    /** Prepares [rv] for rows that don't change its size (it fills its page). */
    fun setup(rv: androidx.recyclerview.widget.RecyclerView) {
        rv.setHasFixedSize(true)
    }
}
