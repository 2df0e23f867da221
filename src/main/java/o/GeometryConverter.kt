/*
 * Converts between the app's Location2 points and Coordinate-based geometries, all built through
 * the shared converter. A NaN z stands for a missing altitude in both directions. Location lists
 * become line strings or polygons via toCoordinates, and lists with too few points are logged and
 * give null. Tracks become one multipolygon, each split into rings at its splitIndices by
 * addPolygons.
 */
package o
import app.Logger4

internal fun toLocation(coord: Coordinate) = Location2(lat = coord.y, lon = coord.x).also {
    // A NaN z leaves the location without an altitude.
    if (!coord.z.isNaN()) it.altitude = coord.z
}

internal fun toLocations(geometry: Geometry): List<Location2> = ArrayList<Location2>(geometry.coordinates.size).also { list ->
    geometry.coordinates.forEach { list.add(toLocation(it)) }
}

internal val Location2.point: MapContext
        get() = point(toCoordinate())

internal fun List<Location2>.toLineString(closed: Boolean = false): LineStringGeometry? {
    return if (size < 2) {
        Logger4.e(Exception(), "toLineString($this, $closed), not enough points for LineString, count:$size")
        null
    } else
        lineString(toCoordinates(closed = closed))
}

internal fun List<Location2>.toPolygon(): GeometryContainer? =
        if (size < 3) {
            Logger4.e(Exception(), "toPolygon($this), not enough points for Polygon, count:$size")
            null
        } else polygon(toCoordinates(closed = true))

internal fun List<TrackRecord>.toMultiPolygon(): MultiPolygonGeometry? {
    val list: MutableList<GeometryContainer> = ArrayList()
    forEach { track ->
        if (track.pointCount() < 3) Logger4.d("toMultiPolygon($this), invalid track:$track")
        else addPolygons(list, track.points(), track.splitIndices)
    }
    // Gives null rather than an empty multipolygon when every track was skipped or gave no ring.
    return if (list.size > 0) converter.toMultiPolygon(list.toTypedArray()) else null
}

internal fun Location2.toCoordinate(): Coordinate =
    Coordinate(x(), y(), if (hasAltitude()) altitude else Double.NaN)

// With closed set, the point at index "from" is appended again at the end
internal fun List<Location2>.toCoordinates(from: Int = 0, to: Int = size - 1, closed: Boolean = false): Array<Coordinate> {
    val coords: MutableList<Coordinate> = ArrayList<Coordinate>()
    if (from <= to) for (i in from..to) coords.add(this[i].toCoordinate())
    if (closed) coords.add(this[from].toCoordinate())
    return coords.toTypedArray()
}

// ringEnds holds the last point index of each ring; the final ring runs to the last point
private fun addPolygons(
    target: MutableList<GeometryContainer>,
    points: List<Location2>,
    ringEnds: List<Int>?
) {
    if (points.size < 3) {
        Logger4.e(Exception(), "toPolygons($target, $points, $ringEnds), not enough points for area, count:" + points.size)
        return
    }
    if (ringEnds == null || ringEnds.isEmpty()) points.toPolygon()?.let { target.add(it) }
    else {
        var i = 0
        var j = 0
        // Runs one pass more than ringEnds has entries, so the points after the last end form the
        // final ring. For example, 10 points with ringEnds [3, 6] give rings 0..3, 4..6 and 7..9,
        // each closed by repeating its first point.
        while (i <= ringEnds.size) {
            val k = if (i == ringEnds.size) points.size - 1 else ringEnds[i]
            // Skips a ring when j > k, meaning its end is not past the previous end, or when its
            // closed array has two coordinates or fewer.
            if (j <= k) points.toCoordinates(j, k, true).takeIf { it.size > 2 }?.let { coords ->
                converter.toContainer(coords)
            }?.let { target.add(it) }
            i++
            j = k + 1
        }
    }
}
