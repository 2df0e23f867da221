/*
 * Finds the closest snap target for firstGeometry among the geometries passed to add, within a
 * buffer of tolerance around it. Collections and polygon rings are broken down recursively, and a
 * part outside the buffer is ignored. A vertex closer than half the tolerance counts as a point
 * snap, and any point snap takes priority over line snaps. type, minDistance, coordinates and
 * secondGeometry always change together and hold the best candidate so far. Once isValid is true,
 * snapPoint gives the snapped position.
 */
package o

import java.util.Arrays
import app.Logger4

class SnapTracker(
        private val firstGeometry: Geometry,
        private val tolerance: Double) {

    enum class SnapType {
        NO,
        POINT,
        LINE
    }

    private var secondGeometry: Geometry? = null
    private var coordinates: Array<Coordinate>? = null

    /**
     * MAX_VALUE marks that no candidate has been accepted yet, and isValid checks for it.
     */
    private var minDistance: Double = java.lang.Double.MAX_VALUE
    /**
     * Computed once at construction. Every leaf geometry must intersect this buffer to be
     * considered.
     */
    private val buffer = firstGeometry.buffer(tolerance, 2)

    var type = SnapType.NO
        private set

    /**
     * True only after a candidate was accepted with a two-point nearest pair and a second
     * geometry. A broken pair or a missing geometry is logged at WARN.
     */
    val isValid: Boolean
        get() {
            if (minDistance == java.lang.Double.MAX_VALUE) {
                return false
            }

            val coords = coordinates
            if (coords == null || coords.size != 2) {
                val lc = LogCategory.default
                if (lc.minPriority.priority <= LogLevel.WARN.priority) {
                    val message = "isValid(), invalid coordinates:" + Arrays.toString(coordinates)
                    Logger4.w(null, LogFormatter.format(lc, null), message)
                }
                return false
            }

            if (secondGeometry == null) {
                val lc = LogCategory.default
                if (lc.minPriority.priority <= LogLevel.WARN.priority) {
                    val message =
                            "isValid(), invalid geometries, geom01:$firstGeometry, geom02:$secondGeometry"
                    Logger4.w(null, LogFormatter.format(lc, null), message)
                }
                return false
            }

            return true
        }

    fun add(geometry: Geometry?) {
        // Null and empty geometries add nothing, including empty members of collections.
        if (geometry == null || geometry.numPoints == 0) {
            return
        }

        if (geometry is DataGroupNode) {
            val numGeometry = geometry.numGeometries
            for (i in 0 until numGeometry) {
                this.add(geometry.getGeometryN(i))
            }
        } else if (geometry is GeometryContainer) {
            add(geometry.outerRing())
            val numSnap = geometry.innerRingCount()
            for (i in 0 until numSnap) {
                this.add(geometry.innerRing(i))
            }
        } else {
            if (!buffer.intersects(geometry)) {
                return
            }

            val coordinates = geometry.coordinates
            // Each vertex is measured on its own; the envelope of a single point is the point
            // itself, so the nearest vertex decides a point snap.
            var op: DistanceOp? = null
            var distance = java.lang.Double.MAX_VALUE
            for (c in coordinates) {
                val vertexOp = DistanceOp(firstGeometry, GeometryFactory.createEnvelope(arrayOf(c)))
                val vertexDistance = vertexOp.distance()
                if (vertexDistance < distance) {
                    distance = vertexDistance
                    op = vertexOp
                }
            }
            // With tolerance 10, the vertex must be closer than 5 to count as a point snap.
            if (op != null && distance < tolerance * 0.5) {
                // A point snap replaces any line snap even if it is farther away. Against an
                // earlier point it wins only if it is closer. With a line at 1.0 and tolerance 10,
                // a vertex at 3.0 becomes the snap and minDistance drops to 3.0.
                if (type != SnapType.POINT || distance < minDistance) {
                    type = SnapType.POINT
                    minDistance = distance
                    this.coordinates = op.nearestPoints()
                    secondGeometry = geometry
                }
            } else {
                // Once a point snap exists, line candidates are never considered.
                if (type == SnapType.POINT) {
                    return
                }

                val lineOp = DistanceOp(firstGeometry, geometry)
                val lineDistance = lineOp.distance()
                // The line distance must beat the current minimum, so the closest line seen so far
                // wins.
                if (lineDistance < minDistance) {
                    type = SnapType.LINE
                    minDistance = lineDistance
                    this.coordinates = lineOp.nearestPoints()
                    secondGeometry = geometry
                }
            }
        }
    }

    /** Where the snap puts the point. */
    val location: Location2
        get() = snapPoint()

    /**
     * Takes the second coordinate of the stored pair, which comes from the geometry given second
     * to DistanceOp. It throws if no candidate has been accepted.
     */
    fun snapPoint(): Location2 {
        return coordinates!![1].toLocation()
    }

    /**
     * Builds the location with the origin's y passed before its x.
     */
    fun originLocation(): Location2 {
        val origin = firstGeometry.mapContext
        return Location2(origin.y, origin.x)
    }
}
