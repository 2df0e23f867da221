package o

import android.graphics.RectF

/**
 * Geometries of locations, tracks and rectangles in the app's own geometry (x is the longitude,
 * y the latitude; screen rectangles keep their x and y).
 */
object GeometryUtils {

    /** Geometry stored by [write]: the length of its WKB, then the WKB; `null` for none. */
    @JvmStatic
    fun read(src: ByteReader): Geometry? {
        val size = src.readInt()
        return if (size > 0) Geometry.fromWkb(src.readBytes(size)) else null
    }

    /** Stores [geometry] as the length of its WKB, then the WKB (length 0 for none). */
    @JvmStatic
    fun write(geometry: Geometry?, dst: ByteWriter) {
        val wkb = geometry?.toWkb()
        if (wkb == null) {
            dst.writeInt(0)
        } else {
            dst.writeInt(wkb.size)
            dst.write(wkb)
        }
    }

    /** Point geometry of a location. */
    @JvmStatic
    fun toPoint(location: Location2): Geometry =
        CoordinateConverter.DEFAULT.toPoint(Coordinate(location.lon, location.lat))

    /** Point geometry at [lat], [lon]. */
    fun toPoint(lat: Double, lon: Double): Geometry = toPoint(Location2(lat, lon))

    /** [area] holds [geometry]; no area holds nothing. */
    fun contains(area: Geometry?, geometry: Geometry): Boolean = area != null && GeometryOps.contains(area, geometry)

    /** Line through the points of a track; null with fewer than two points. */
    @JvmStatic
    fun toGeometry(track: TrackRecord): Geometry? = track.points.toGeometry()

    /** Area of a rectangle given in longitude (x) and latitude (y). */
    @JvmStatic
    fun toGeometry(rect: RectD): Geometry = rectToGeometry(rect.left, rect.top, rect.right, rect.bottom)

    /** Same as [toGeometry]. */
    fun fromBounds(rect: RectD): Geometry = toGeometry(rect)

    /** Area of a rectangle (of the screen or of coordinates). */
    @JvmStatic
    fun fromRect(rect: RectF): Geometry =
        rectToGeometry(rect.left.toDouble(), rect.top.toDouble(), rect.right.toDouble(), rect.bottom.toDouble())

    /** Bounds of a geometry: left/right its x range, top/bottom its y range. */
    @JvmStatic
    fun toRectD(geometry: Geometry): RectD =
        RectD(geometry.minX(), geometry.minY(), geometry.maxX(), geometry.maxY())

    /**
     * Area within [radius] metres around the location [x] (longitude), [y] (latitude): a ring of
     * points along the circle.
     */
    @JvmStatic
    fun circle(x: Double, y: Double, radius: Double): Geometry {
        val ring = JtsGeometryUtils.circlePoints(org.locationtech.jts.geom.Coordinate(x, y), radius, 100)
            .map { Coordinate(it.x, it.y) }
            .toTypedArray()
        return CoordinateConverter.DEFAULT.createPolygon(ring)
    }

    /**
     * Area in square metres enclosed by the locations (closed back to the first); 0 with fewer
     * than three.
     */
    @JvmStatic
    fun computeArea(locations: List<Location2>): Double {
        if (locations.size < 3) {
            return 0.0
        }
        // shoelace formula on a local plane: metres east and north of the first location
        val origin = locations[0]
        val xs = DoubleArray(locations.size)
        val ys = DoubleArray(locations.size)
        for (i in locations.indices) {
            val loc = locations[i]
            val east = Geodesy.distance(origin.lon, loc.lat, loc.lon, loc.lat)
            val north = Geodesy.distance(loc.lon, origin.lat, loc.lon, loc.lat)
            xs[i] = if (loc.lon < origin.lon) -east else east
            ys[i] = if (loc.lat < origin.lat) -north else north
        }
        var sum = 0.0
        for (i in xs.indices) {
            val j = (i + 1) % xs.size
            sum += xs[i] * ys[j] - xs[j] * ys[i]
        }
        return Math.abs(sum) / 2.0
    }

    /** Whether [geometry] holds all of [other]; false if either is missing. */
    @JvmStatic
    fun covers(geometry: Geometry?, other: Geometry?): Boolean =
        geometry != null && other != null && geometry.contains(other)

    fun rectToShape(rect: RectD): Geometry = toGeometry(rect)

    fun locationToShape(location: Location2): Geometry = toPoint(location)

    private fun rectToGeometry(left: Double, top: Double, right: Double, bottom: Double): Geometry =
        CoordinateConverter.DEFAULT.createPolygon(
            arrayOf(
                Coordinate(left, top), Coordinate(right, top), Coordinate(right, bottom),
                Coordinate(left, bottom), Coordinate(left, top)
            )
        )
}

/** Point geometry of the location. */
fun Location2.toGeometry(): Geometry = GeometryUtils.toPoint(this)

/** Line through the locations; null with fewer than two. */
fun List<Location2>.toGeometry(): Geometry? =
    if (size < 2) null
    else CoordinateConverter.DEFAULT.toLineString(Array(size) { Coordinate(this[it].lon, this[it].lat) })

/** Area enclosed by the corners (closed back to the first); null with fewer than three. */
fun toGeometry(corners: List<Location2>): GeometryContainer? =
    if (corners.size < 3) null
    else CoordinateConverter.DEFAULT.createPolygon(
        Array(corners.size + 1) { Coordinate(corners[it % corners.size].lon, corners[it % corners.size].lat) }
    )
