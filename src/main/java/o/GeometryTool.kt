package o

import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Measures of a drawn geometry: its type, points, length and area (on a sphere of the WGS84
 * equatorial radius).
 */
class GeometryTool(
    val type: GeometryDrawer.Type,
    val points: List<MapPoint>
) {

    /**
     * Number of points.
     */
    val pointsCount: Int
        get() = points.size

    /**
     * Last added point, null for none.
     */
    val lastPoint: MapPoint?
        get() = points.lastOrNull()

    /**
     * Length of the line through all points in their order, in metres.
     */
    fun length(): Double {
        var sum = 0.0
        for (i in 1 until points.size) {
            sum += distance(points[i - 1], points[i])
        }
        return sum
    }

    /**
     * Perimeter of an area (its line closed back to the first point), in metres; for other
     * types the length of the line.
     */
    fun perimeter(): Double {
        if (type == GeometryDrawer.Type.AREA && points.size > 2) {
            return length() + distance(points.last(), points.first())
        }
        return length()
    }

    /**
     * Length of the last segment, in metres; 0 with less than two points.
     */
    fun lastSegment(): Double {
        if (points.size < 2) {
            return 0.0
        }
        return distance(points[points.size - 2], points[points.size - 1])
    }

    /**
     * Area enclosed by the points, in square metres; 0 for anything but an area of three or
     * more points.
     */
    fun area(): Double {
        if (type != GeometryDrawer.Type.AREA || points.size < 3) {
            return 0.0
        }
        // spherical excess by the trapezoid rule on longitudes
        var sum = 0.0
        for (i in points.indices) {
            val p1 = points[i]
            val p2 = points[(i + 1) % points.size]
            sum += Math.toRadians(p2.longitude - p1.longitude) *
                    (2.0 + sin(Math.toRadians(p1.latitude)) + sin(Math.toRadians(p2.latitude)))
        }
        return abs(sum * RADIUS * RADIUS / 2.0)
    }

    companion object {

        /**
         * Radius of the sphere, in metres.
         */
        const val RADIUS = 6378137.0

        /**
         * Nothing drawn.
         */
        @JvmField
        val EMPTY = GeometryTool(GeometryDrawer.Type.NONE, emptyList())

        /**
         * Great-circle distance of [a] and [b], in metres.
         */
        @JvmStatic
        fun distance(a: MapPoint, b: MapPoint): Double {
            val lat1 = Math.toRadians(a.latitude)
            val lat2 = Math.toRadians(b.latitude)
            val dLat = lat2 - lat1
            val dLon = Math.toRadians(b.longitude - a.longitude)
            val h = sin(dLat / 2) * sin(dLat / 2) +
                    cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
            return 2 * RADIUS * asin(sqrt(h.coerceIn(0.0, 1.0)))
        }

    }
}
