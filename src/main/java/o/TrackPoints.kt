@file:JvmName("TrackPointsKt")

package o

/**
 * @return `true` when the track's content (its points or waypoints) is loaded in memory, so a
 * screen can show it without reading the database first
 */
fun isLoaded(track: Catalog2): Boolean = track.hasContent()

/**
 * @return `true` when the track holds at least one track point
 */
fun hasPoints(track: Catalog2): Boolean = track.locations.isNotEmpty()

/**
 * The points of [track] as [TrackPoint]s: each point itself when it is one, otherwise a copy.
 */
fun trackPoints(track: Catalog2): List<TrackPoint> =
    track.locations.map { it as? TrackPoint ?: TrackPoint(it) }
