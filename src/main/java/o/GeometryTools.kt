package o

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot

/**
 * Geometry work of the feature screen on WGS84 geometries (x longitude, y latitude): lines
 * simplified for drawing, lines and rings moved sideways by a distance in metres.
 */
object GeometryTools {

    private const val EARTH_RADIUS = 6378137.0

    /** Metres of one degree of latitude. */
    private const val M_PER_DEG = PI * EARTH_RADIUS / 180.0

    /**
     * [geometry] with the vertices of its lines and rings that lie closer than [tolerance] metres
     * to the line through their neighbours dropped (Douglas-Peucker); with [keepEnds] the first
     * and last vertex always stay, so rings stay closed. Points are returned as they are.
     */
    @JvmStatic
    fun simplify(geometry: Geometry, tolerance: Double, keepEnds: Boolean): Geometry = when (geometry) {
        is GeometryContainer -> GeometryContainer(
            LineStringGeometry(simplify(geometry.outerRing().coordinates(), tolerance)),
            Array(geometry.innerRingCount()) { LineStringGeometry(simplify(geometry.innerRing(it).coordinates(), tolerance)) })
        is LineStringGeometry -> LineStringGeometry(simplify(geometry.coordinates(), tolerance))
        else -> geometry
    }

    private fun simplify(coords: Array<Coordinate>, tolerance: Double): Array<Coordinate> {
        if (coords.size < 3) return coords
        val keep = BooleanArray(coords.size)
        keep[0] = true
        keep[coords.size - 1] = true
        val lat0 = coords.map { it.y }.average()
        fun dp(first: Int, last: Int) {
            var maxDist = 0.0
            var index = -1
            for (i in first + 1 until last) {
                val d = distanceToSegment(coords[i], coords[first], coords[last], lat0)
                if (d > maxDist) {
                    maxDist = d
                    index = i
                }
            }
            if (index >= 0 && maxDist > tolerance) {
                keep[index] = true
                dp(first, index)
                dp(index, last)
            }
        }
        dp(0, coords.size - 1)
        return coords.filterIndexed { i, _ -> keep[i] }.toTypedArray()
    }

    private fun distanceToSegment(p: Coordinate, a: Coordinate, b: Coordinate, lat0: Double): Double {
        val k = cos(Math.toRadians(lat0)) * M_PER_DEG
        val px = (p.x - a.x) * k
        val py = (p.y - a.y) * M_PER_DEG
        val bx = (b.x - a.x) * k
        val by = (b.y - a.y) * M_PER_DEG
        val len2 = bx * bx + by * by
        if (len2 == 0.0) return hypot(px, py)
        val t = ((px * bx + py * by) / len2).coerceIn(0.0, 1.0)
        return hypot(px - t * bx, py - t * by)
    }

    /**
     * The vertices [coords] moved [distance] metres to the left of their direction (to the right
     * for a negative distance); each vertex moves along the mean of the normals of its two
     * segments, so the new edges stay parallel to the old ones. A [closed] ring stays closed.
     */
    @JvmStatic
    fun offset(coords: Array<Coordinate>, distance: Double, closed: Boolean): Array<Coordinate> {
        val n = if (closed && coords.size > 1 && coords.first().equals2D(coords.last())) coords.size - 1 else coords.size
        if (n < 2) return Array(coords.size) { coords[it].copy() }
        val lat0 = coords.map { it.y }.average()
        val k = cos(Math.toRadians(lat0)) * M_PER_DEG
        // unit normals (to the left) of the segments
        val segs = if (closed) n else n - 1
        val nx = DoubleArray(segs)
        val ny = DoubleArray(segs)
        for (i in 0 until segs) {
            val a = coords[i]
            val b = coords[(i + 1) % n]
            val dx = (b.x - a.x) * k
            val dy = (b.y - a.y) * M_PER_DEG
            val len = hypot(dx, dy)
            if (len > 0.0) {
                nx[i] = -dy / len
                ny[i] = dx / len
            }
        }
        val out = Array(n) { i ->
            val prev = if (i > 0) i - 1 else if (closed) segs - 1 else -1
            val next = if (i < segs) i else -1
            var mx = 0.0
            var my = 0.0
            var scale = 1.0
            if (prev >= 0 && next >= 0) {
                mx = nx[prev] + nx[next]
                my = ny[prev] + ny[next]
                val len = hypot(mx, my)
                if (len > 1e-9) {
                    mx /= len
                    my /= len
                    // keeps the distance to both edges at a corner
                    val c = mx * nx[next] + my * ny[next]
                    if (abs(c) > 1e-3) scale = 1.0 / c
                }
            } else {
                val s = if (prev >= 0) prev else next
                mx = nx[s]
                my = ny[s]
            }
            val p = coords[i]
            Coordinate(p.x + mx * distance * scale / k, p.y + my * distance * scale / M_PER_DEG, p.z)
        }
        return if (n < coords.size) out + out[0].copy() else out
    }
}
