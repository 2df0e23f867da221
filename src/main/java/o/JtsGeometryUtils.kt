/*
 * Wraps JTS operations for geometries whose x is longitude and y is latitude in degrees. Metre
 * amounts are turned into degrees through a 6371 km sphere before buffering or building
 * rectangles, while circles and tolerant point comparison go through Geodesy. The intersection
 * helpers first pass canIntersect, which refuses nulls and rules out far-apart envelopes, and the
 * nearest-point helpers descend into polygon rings and collections. Serialization writes WKB
 * behind an int length prefix and reads it back the same way, and parse failures are logged and
 * become null.
 */
package o

import kotlin.math.abs
import kotlin.math.sin
import app.Logger4
import org.locationtech.jts.algorithm.locate.IndexedPointInAreaLocator
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.geom.GeometryCollection
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.LineString
import org.locationtech.jts.geom.Point
import org.locationtech.jts.geom.Polygon
import org.locationtech.jts.io.WKBReader
import org.locationtech.jts.io.WKBWriter
import org.locationtech.jts.io.WKTReader
import org.locationtech.jts.io.WKTWriter
import org.locationtech.jts.operation.distance.DistanceOp
import org.locationtech.jts.util.GeometricShapeFactory

object JtsGeometryUtils {
    /**
     * The bounds are the first two coordinates of the clipped diagonal, and all zeros with
     * LIES_OUTSIDE.
     */
    class IntersectionResult(
        val type: IntersectionType,
        val minX: Double,
        val minY: Double,
        val maxX: Double,
        val maxY: Double
    )

    enum class IntersectionType {
        LIES_OUTSIDE,
        INTERSECTION
    }

    /**
     * A point is rejected only when both axes are within 0.00001 of zero, so (0.000005, 45)
     * passes. The range test runs only when onlyLatLongRange is set.
     */
    fun isValidCoordinate(x: Double, y: Double, onlyLatLongRange: Boolean = false): Boolean {
        if (!DoubleChecks.isFinite(x) || !DoubleChecks.isFinite(y)) return false
        if (abs(x) < 0.00001 && abs(y) < 0.00001) return false
        return !onlyLatLongRange || isInRange(x, y)
    }

    fun isValid(x: Double, y: Double): Boolean {
        return isValidCoordinate(x, y)
    }

    fun samePoint(
        x1: Double,
        y1: Double,
        x2: Double,
        y2: Double,
        tolerance: Boolean
    ): Boolean {
        // Without tolerance the comparison is exact. With tolerance, any axis more than 0.00001°
        // off rejects at once, and otherwise the points must be under 1 m apart by
        // Geodesy.distance: 0.000005° of latitude at the equator is 5 × 0.11056724 ≈ 0.55 m, so
        // that pair matches.
        return if (!tolerance) {
            y1 == y2 && x1 == x2
        } else if (abs(y1 - y2) > 0.00001 || abs(x1 - x2) > 0.00001) {
            false
        } else {
            Geodesy.distance(x1, y1, x2, y2) < 1.0
        }
    }

    fun createPoint(x: Double, y: Double): Point {
        return GeometryFactory().createPoint(Coordinate(x, y))
    }

    fun bufferByMeters(geometry: Geometry, distanceMeters: Double, simplify: Boolean): Geometry {
        // metersToDegrees uses the length of a latitude degree, so the buffer spans the same
        // number of degrees east-west as north-south.
        return bufferByAngle(geometry, metersToDegrees(distanceMeters), simplify)
    }

    fun bufferByPercent(geometry: Geometry, percent: Double, simplify: Boolean): Geometry? {
        if (percent <= 0.0) {
            Logger4.e(null, "bufferGeometryByPercent($geometry, $percent, $simplify), invalid percents value")
            return null
        }

        val envelope = geometry.envelope
        // percent is the target size: 100 gives a zero buffer, above 100 the geometry grows, and
        // below 100 it shrinks through a negative distance. Ring corners 0 and 2 are opposite, so
        // an envelope 2° wide and 1° tall at 150 gives (2 + 1) / 2 × 50 / 100 = 0.75°. A point or
        // line envelope leaves the geometry unchanged.
        return if (envelope is Polygon) {
            // Average of the envelope's width and height, scaled by the percent beyond 100.
            val bufferRange = ((envelope.coordinates[2].x - envelope.coordinates[0].x + (envelope.coordinates[2].y - envelope.coordinates[0].y)) / 2.0)
                .toFloat() * (percent - 100.0) / 100.0
            bufferByAngle(geometry, bufferRange, simplify)
        } else {
            Logger4.w("bufferGeometryByPercent($geometry, $percent, $simplify), unable to buffer current geometry")
            geometry
        }
    }

    fun bufferByAngle(geometry: Geometry, angle: Double, simplify: Boolean): Geometry {
        return when {
            // The buffer arguments are distance, segments per quadrant and the JTS end-cap code (1
            // round, 2 flat). A single point gets a 3-segment round buffer, simplify gives
            // 1-segment flat caps, and otherwise 2-segment round caps are used. An empty geometry
            // is returned as is.
            geometry.numPoints == 0 -> {
                Logger4.e(null, "bufferGeometryByAngle($geometry, $angle, $simplify), invalid geometry")
                geometry
            }

            geometry.numPoints == 1 -> geometry.buffer(angle, 3, 1)
            simplify -> geometry.buffer(angle, 1, 2)
            else -> geometry.buffer(angle, 2, 1)
        }
    }

    fun bufferLocation(xDegrees: Double, yDegrees: Double, distanceMeters: Double): Polygon? {
        return try {
            // Width and height are full sides, so the rectangle reaches distanceMeters / 2 from
            // the centre on each axis. At latitude 60 a longitude degree is about 55597.46 m, so
            // 1000 m gives about 0.018° of width against 0.009° of height.
            val lonInterval = distanceMeters / metersPerDegreeLongitude(yDegrees)
            val latInterval = distanceMeters / metersPerDegreeLatitude(yDegrees)
            GeometricShapeFactory().run {
                setCentre(Coordinate(xDegrees, yDegrees))
                setWidth(lonInterval)
                setHeight(latInterval)
                setNumPoints(4)
                createRectangle()
            }
        } catch (e: IllegalArgumentException) {
            Logger4.e(e, "bufferLocation($xDegrees, $yDegrees, $distanceMeters)")
            null
        }
    }

    /**
     * A null on either side is logged and refused. When both geometries have at most 6 points,
     * true is returned without an envelope test. Otherwise the envelopes must intersect, and a
     * missing envelope counts as a possible hit.
     */
    private fun canIntersect(geometry: Geometry?, other: Geometry?): Boolean {
        if (geometry == null || other == null) {
            Logger4.e(null, "testGeometriesBeforeIntersection($geometry, $other), invalid arguments")
            return false
        }
        if (geometry.numPoints <= 6 && other.numPoints <= 6) return true

        val envelope = geometry.envelope
        val otherEnvelope = other.envelope
        return envelope == null || otherEnvelope == null || envelope.intersects(otherEnvelope)
    }

    fun checkIntersection(geometry: Geometry?, other: Geometry?): Boolean {
        if (!canIntersect(geometry, other)) return false

        return when {
            // Operands are arranged so IndexedPointInAreaLocator always wraps the Polygon. Results 0 and 1 count as a hit.
            geometry is Point && other is Polygon -> when (IndexedPointInAreaLocator(
                other
            ).locate(geometry.coordinate)) {
                // In JTS Location codes, 0 is interior and 1 is boundary, so a point on the
                // polygon's edge counts as a hit.
                0, 1 -> true
                else -> false
            }

            geometry is Polygon && other is Point -> when (IndexedPointInAreaLocator(geometry).locate(other.coordinate)) {
                0, 1 -> true
                else -> false
            }

            else -> geometry!!.intersects(other)
        }
    }

    /** Same as [checkIntersection]. */
    fun intersects(geometry: Geometry?, other: Geometry?): Boolean = checkIntersection(geometry, other)

    /** Same as [intersect]. */
    fun intersection(geometry: Geometry?, other: Geometry?): Geometry? = intersect(geometry, other)

    fun intersect(geometry: Geometry?, other: Geometry?): Geometry? {
        // The result is null both for a null argument and for disjoint envelopes. The !! holds
        // because canIntersect already refused nulls.
        return if (canIntersect(geometry, other)) {
            geometry!!.intersection(other)
        } else {
            null
        }
    }

    /**
     * The line runs diagonally from (xMin, yMin) to (xMax, yMax). The cast throws
     * ClassCastException when the intersection is not a LineString.
     */
    fun intersectWithContainer(
        xMin: Double,
        yMin: Double,
        xMax: Double,
        yMax: Double,
        container: Polygon
    ): IntersectionResult {
        // The line is a two-point segment, so the first two coordinates of a non-empty clipped
        // result are its end points.
        val line = GeometryFactory().createLineString(
            arrayOf(
                Coordinate(xMin, yMin),
                Coordinate(xMax, yMax)
            )
        )
        val intersection = line.intersection(container)

        return if (intersection.isEmpty) {
            IntersectionResult(IntersectionType.LIES_OUTSIDE, 0.0, 0.0, 0.0, 0.0)
        } else {
            intersection as LineString
            val bounds = intersection.coordinates
            IntersectionResult(IntersectionType.INTERSECTION, bounds[0].x, bounds[0].y, bounds[1].x, bounds[1].y)
        }
    }

    fun closestPoint(geometry: Geometry?, other: Geometry?): Coordinate? {
        if (geometry == null || other == null) {
            Logger4.e(null, "testNearest($geometry, $other), invalid parameters")
            return null
        }

        // DistanceOp.nearestPoints gives one point on each geometry, and index 0 is the one on the
        // first argument.
        val nearest = DistanceOp.nearestPoints(geometry, other)
        return nearest?.takeIf { it.isNotEmpty() }?.get(0)
    }

    /**
     * A polygon is measured against its exterior ring, so a point lying inside gets a point on the
     * outline rather than itself. Holes are not considered.
     */
    fun nearest(geometry: Geometry?, other: Geometry): Coordinate? {
        return when (geometry) {
            is Polygon -> closestPoint(geometry.exteriorRing, other)
            is GeometryCollection -> {
                // A collection, multi-geometries included, recurses per member and keeps the
                // candidate closest to other's coordinate by Geodesy.distance. An empty collection
                // gives null, and with equal distances the strict comparison keeps the earlier
                // member.
                val numberOfGeometries = geometry.numGeometries
                var minDistance = Double.MAX_VALUE
                var nearestCoordinate: Coordinate? = null

                var index = 0
                while (index < numberOfGeometries) {
                    val candidate = nearest(geometry.getGeometryN(index), other)
                    if (candidate != null) {
                        val distanceValue = Geodesy.distance(
                            other.coordinate.x,
                            other.coordinate.y,
                            candidate.x,
                            candidate.y
                        )
                        if (distanceValue < minDistance) {
                            minDistance = distanceValue
                            nearestCoordinate = candidate
                        }
                    }
                    index++
                }
                nearestCoordinate
            }

            else -> closestPoint(geometry, other)
        }
    }

    /** The same object, as Java callers reach it. */
    @JvmField
    val instance: JtsGeometryUtils = this

    /** Where a clipped line lies against the clipping area. */
    enum class Position { LIES_INSIDE, CLIPPED, LIES_OUTSIDE }

    /** A line clipped to an area: its new end points and where it lay. */
    class ClipResult(val x1: Double, val y1: Double, val x2: Double, val y2: Double, val position: Position)

    /**
     * The line ([x1], [y1]) to ([x2], [y2]) clipped to the [area] (the part of it within the
     * area; for a line crossing the area more than once, from its first to its last point within).
     */
    fun clipLine(x1: Double, y1: Double, x2: Double, y2: Double, area: o.Geometry): ClipResult {
        val factory = GeometryFactory()
        val line = factory.createLineString(arrayOf(Coordinate(x1, y1), Coordinate(x2, y2)))
        val part = line.intersection(area.toJts())
        if (part.isEmpty) {
            return ClipResult(x1, y1, x2, y2, Position.LIES_OUTSIDE)
        }
        val coords = part.coordinates
        val first = coords.first()
        val last = coords.last()
        /**
         * This is exact equality with the inputs, so only a line lying wholly inside keeps both
         * original end points.
         */
        val inside = first.x == x1 && first.y == y1 && last.x == x2 && last.y == y2
        return ClipResult(first.x, first.y, last.x, last.y, if (inside) Position.LIES_INSIDE else Position.CLIPPED)
    }

    /**
     * Point of [geometry] nearest to [point], for the app's own geometries; null without a
     * geometry.
     */
    fun nearestOn(geometry: o.Geometry?, point: o.Geometry): Coordinate? {
        if (geometry == null) {
            return null
        }
        return nearest(geometry.toJts(), point.toJts())
    }

    fun circlePoints(
        center: Coordinate,
        radius: Double,
        maxCoordinates: Int = 2500,
        closeCircle: Boolean = true
    ): Array<Coordinate> {
        // The point count is the radius in metres, at least 100 and at most maxCoordinates. A
        // radius of 350.7 gives 350 points about 1.03° apart, 50 gives 100 points 3.6° apart, and
        // 5000 gives 2500.
        val numberOfPoints = minOf(if (radius > 100.0) radius.toInt() else 100, maxCoordinates)
        val originX = center.x
        val originY = center.y
        val angleStep = 360.0 / numberOfPoints
        val points = mutableListOf<Coordinate>()

        for (index in 0 until numberOfPoints) {
            // Courses start at 0 (north) and grow clockwise. Failed projections are dropped, so
            // the ring can hold fewer points than numberOfPoints, and a zero radius gives copies
            // of the centre.
            Geodesy.computeProjection(originX, originY, radius, index * angleStep)?.let { points.add(it) }
        }

        if (closeCircle) {
            // The closing point is a copy of the first, so the ring ends where it starts.
            points.add(points.first().copy())
        }

        return points.toTypedArray()
    }

    fun readGeometry(reader: RandomAccessReader): Geometry? {
        return try {
            // The layout is an int byte count followed by that many WKB bytes, as writeGeometry
            // writes them. Any exception, in the read or the parse, is logged and gives null.
            val dataLength = reader.readInt()
            val wkb = reader.readBytes(dataLength)
            readWkb(wkb)
        } catch (e: Exception) {
            Logger4.e(e, "readGeometry($reader)")
            null
        }
    }

    fun writeGeometry(geometry: Geometry, writer: ByteArrayWriter) {
        val wkb = toWkb(geometry)
        writer.writeInt(wkb.size)
        writer.writeBytes(wkb)
    }

    fun readWkb(wkb: ByteArray?): Geometry? {
        return try {
            WKBReader().read(wkb)
        } catch (e: Exception) {
            Logger4.e(e, "readGeometryWKB($wkb)")
            null
        }
    }

    /**
     * Dimension 2 writes only X and Y, so Z values are dropped; toWkt behaves the same.
     */
    fun toWkb(geometry: Geometry, dimension: Int = 2): ByteArray {
        return WKBWriter(dimension).write(geometry)
    }

    fun writeWkb(geometry: Geometry): ByteArray {
        return toWkb(geometry)
    }

    fun readWkt(wkt: String): Geometry? {
        return try {
            WKTReader().read(wkt)
        } catch (e: Exception) {
            Logger4.e(e, "readGeometryWKT($wkt)")
            null
        }
    }

    fun toWkt(geometry: Geometry, dimension: Int = 2): String {
        return WKTWriter(dimension).write(geometry)
    }

    fun writeWkt(geometry: Geometry): String {
        return toWkt(geometry)
    }

    fun isInRange(x: Double, y: Double): Boolean {
        return !(x < -180.0 || x > 180.0 || y > 90.0 || y < -90.0)
    }

    fun metersPerDegreeLongitude(y: Double): Double {
        // sin(90° − y) equals cos y, which is multiplied by the circumference of a 6371 km sphere
        // over 360. That gives about 111194.93 m at the equator and half that at 60°.
        return sin((90.0 - y) / 57.29577951308232) * 6371.0 * 6.283185307179586 * 1000.0 / 360.0
    }

    fun metersPerDegreeLatitude(x: Double): Double {
        // The value is the same for every latitude, and the argument is not used.
        return 111194.92664455873
    }

    fun metersToDegrees(meters: Double): Double {
        // The latitude-degree length is used, so 1000 m is about 0.008993°.
        return meters / metersPerDegreeLatitude(0.0)
    }

    /** [geometry] grown by [amount] (degrees) on every side. */
    fun expand(geometry: Geometry, amount: Double, simplify: Boolean): Geometry =
        bufferByAngle(geometry, amount, simplify)

    /** [geometry] grown by [meters] on every side. */
    fun scale(geometry: Geometry, meters: Double, simplify: Boolean): Geometry =
        bufferByMeters(geometry, meters, simplify)
}
