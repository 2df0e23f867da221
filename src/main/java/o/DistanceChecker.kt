package o

import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Distance checks and adjustments of geometries.
 */
object DistanceChecker {

    private const val EARTH_RADIUS = 6371008.8

    /**
     * Adds points along each line of [geometry] so that no segment is longer than [maxSegment]:
     * metres on the ground for lon/lat coordinates when [geographic], plane units otherwise.
     * Geometries without lines come back unchanged.
     */
    fun densify(geometry: Geometry, maxSegment: Double, geographic: Boolean): Geometry {
        if (maxSegment <= 0.0) {
            return geometry
        }
        return when (geometry) {
            is MultiLineStringGeometry -> geometry.factory.createMultiLineString(
                Array(geometry.geometryCount) {
                    densifyLine(geometry.getGeometryN(it) as LineStringGeometry, maxSegment, geographic)
                })
            is LineStringGeometry -> densifyLine(geometry, maxSegment, geographic)
            else -> geometry
        }
    }

    private fun densifyLine(line: LineStringGeometry, maxSegment: Double, geographic: Boolean): LineStringGeometry {
        val coords = line.coordinates()
        if (coords.size < 2) {
            return line
        }
        val result = ArrayList<Coordinate>()
        for (i in 0 until coords.size - 1) {
            val a = coords[i]
            val b = coords[i + 1]
            result.add(a.copy())
            val length = if (geographic) groundDistance(a, b) else a.distance(b)
            val parts = ceil(length / maxSegment).toInt()
            for (p in 1 until parts) {
                val f = p.toDouble() / parts
                result.add(Coordinate(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f,
                    if (a.hasZ() && b.hasZ()) a.z + (b.z - a.z) * f else Double.NaN))
            }
        }
        result.add(coords.last().copy())
        return line.factory.toLineString(result.toTypedArray())
    }

    /** Great-circle distance in metres between two lon/lat coordinates. */
    private fun groundDistance(a: Coordinate, b: Coordinate): Double {
        val lat1 = Math.toRadians(a.y)
        val lat2 = Math.toRadians(b.y)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(b.x - a.x)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * EARTH_RADIUS * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }

    /** This object, as Java callers reach it. */
    @JvmField
    val instance: DistanceChecker = this

    /** Point geometry at [lon], [lat]. */
    fun toPoint(lon: Double, lat: Double): MapContext =
        CoordinateConverter.DEFAULT.toPoint(Coordinate(lon, lat))

    /**
     * Rectangle reaching [distance] metres from ([lon], [lat]) to each side: a search frame
     * around the point.
     */
    fun buffer(lon: Double, lat: Double, distance: Double): Geometry {
        val dLon = distance / JtsGeometryUtils.metersPerDegreeLongitude(lat)
        val dLat = distance / JtsGeometryUtils.metersPerDegreeLatitude(lat)
        return CoordinateConverter.DEFAULT.toContainer(arrayOf(
            Coordinate(lon - dLon, lat - dLat), Coordinate(lon + dLon, lat - dLat),
            Coordinate(lon + dLon, lat + dLat), Coordinate(lon - dLon, lat + dLat)))
    }

    /** Location on [geometry] nearest to [point]; null without a geometry or on failure. */
    fun closestPoint(geometry: Geometry?, point: Geometry): Location2? {
        return try {
            JtsGeometryUtils.nearestOn(geometry, point)?.let { Location2(it.y, it.x) }
        } catch (e: Exception) {
            app.Logger4.e(e, "DistanceChecker", "closestPoint($geometry, $point)")
            null
        }
    }

    /** Geometry of Well-known Binary [wkb] (as SpatiaLite's AsBinary gives it); null if unreadable. */
    fun parseGeometry(wkb: ByteArray?): Geometry? {
        return try {
            Geometry.fromWkb(wkb ?: return null)
        } catch (e: RuntimeException) {
            app.Logger4.e(e, "DistanceChecker", "parseGeometry()")
            null
        }
    }

    /** True for a usable lon/lat pair (see [JtsGeometryUtils.isValid]). */
    fun isValid(lon: Double, lat: Double): Boolean = JtsGeometryUtils.isValid(lon, lat)

    /** True when [lon]/[lat] are coordinates a point may take (see [isValid]). */
    fun nearestRoutePointIndex(lon: Double, lat: Double, strict: Boolean): Boolean = isValid(lon, lat)

    /** Rectangle reaching [distance] metres from ([lat], [lon]) to each side, as [buffer] (latitude first). */
    fun measure(lat: Double, lon: Double, distance: Double): Geometry = buffer(lon, lat, distance)
}
