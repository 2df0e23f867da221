package o

/**
 * Geometries of the points and tracks: x is the longitude, y the latitude, z the altitude where
 * the point has one.
 */
object GeometryConverter {

    /** Location of the coordinate [coord]: x is the longitude, y the latitude. */
    fun toLocation2(coord: org.locationtech.jts.geom.Coordinate): Location2 = Location2(coord.y, coord.x)

    /** Point geometry of a track point. */
    @JvmStatic
    fun toGeometry(point: TrackPoint): Geometry =
        CoordinateConverter.DEFAULT.toPoint(coordinateOf(point))

    /**
     * Line through the given points, or the area they enclose when [closed]; null when there are
     * too few points for either (two for a line, three for an area).
     */
    @JvmStatic
    fun toGeometry(points: List<Location2>?, closed: Boolean): Geometry? {
        if (points == null || points.size < (if (closed) 3 else 2)) {
            return null
        }
        val coords = Array(points.size) { coordinateOf(points[it]) }
        return if (closed) {
            CoordinateConverter.DEFAULT.toContainer(coords)
        } else {
            CoordinateConverter.DEFAULT.toLineString(coords)
        }
    }

    /**
     * Area enclosed by the points (closed back to the first); null with fewer than three.
     */
    @JvmStatic
    fun toPolygon(points: List<Location2>?): GeometryContainer? =
        toGeometry(points, true) as GeometryContainer?

    private fun coordinateOf(loc: Location2): Coordinate =
        if (loc.hasAltitude()) Coordinate(loc.lon, loc.lat, loc.altitude) else Coordinate(loc.lon, loc.lat)
}
