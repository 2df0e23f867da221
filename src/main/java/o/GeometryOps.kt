package o

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Spatial predicates and the intersection of [Geometry] objects, on plane coordinates.
 */
internal object GeometryOps {

    private const val EPS = 1e-12

    private class Segment(val a: Coordinate, val b: Coordinate)

    // ---- parts of a geometry ----

    private fun points(g: Geometry): List<Coordinate> = when (g) {
        is MapContext -> g.coordinates().toList()
        is Envelope -> g.coordinates().toList()
        is GeometryGroup -> (0 until g.geometryCount).flatMap { points(g.getGeometryN(it)) }
        else -> emptyList()
    }

    private fun lines(g: Geometry): List<LineStringGeometry> = when (g) {
        is LineStringGeometry -> listOf(g)
        is GeometryGroup -> (0 until g.geometryCount).flatMap { lines(g.getGeometryN(it)) }
        else -> emptyList()
    }

    private fun polygons(g: Geometry): List<GeometryContainer> = when (g) {
        is GeometryContainer -> listOf(g)
        is GeometryGroup -> (0 until g.geometryCount).flatMap { polygons(g.getGeometryN(it)) }
        else -> emptyList()
    }

    private fun rings(p: GeometryContainer): List<LineStringGeometry> =
        listOf(p.outerRing()) + (0 until p.innerRingCount()).map { p.innerRing(it) }

    /** All edges; a point is an edge of zero length. */
    private fun segments(g: Geometry): List<Segment> {
        val list = ArrayList<Segment>()
        points(g).forEach { list.add(Segment(it, it)) }
        lines(g).forEach { addSegments(it.coordinates(), list) }
        polygons(g).forEach { p -> rings(p).forEach { addSegments(it.coordinates(), list) } }
        return list
    }

    private fun addSegments(c: Array<Coordinate>, list: MutableList<Segment>) {
        if (c.size == 1) list.add(Segment(c[0], c[0]))
        for (i in 1 until c.size) list.add(Segment(c[i - 1], c[i]))
    }

    // ---- segment maths ----

    private fun orientation(p: Coordinate, q: Coordinate, r: Coordinate): Double =
        (q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (r.x - p.x)

    private fun onSegment(p: Coordinate, a: Coordinate, b: Coordinate): Boolean =
        abs(orientation(a, b, p)) <= EPS * max(1.0, abs(b.x - a.x) + abs(b.y - a.y)) &&
            p.x >= min(a.x, b.x) - EPS && p.x <= max(a.x, b.x) + EPS &&
            p.y >= min(a.y, b.y) - EPS && p.y <= max(a.y, b.y) + EPS

    private fun segmentsIntersect(s: Segment, t: Segment): Boolean {
        val d1 = orientation(t.a, t.b, s.a)
        val d2 = orientation(t.a, t.b, s.b)
        val d3 = orientation(s.a, s.b, t.a)
        val d4 = orientation(s.a, s.b, t.b)
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) return true
        return onSegment(s.a, t.a, t.b) || onSegment(s.b, t.a, t.b) ||
            onSegment(t.a, s.a, s.b) || onSegment(t.b, s.a, s.b)
    }

    /** Parameter along a..b where it crosses c..d, or null when they don't cross at one point. */
    private fun crossing(a: Coordinate, b: Coordinate, c: Coordinate, d: Coordinate): Double? {
        val rx = b.x - a.x
        val ry = b.y - a.y
        val sx = d.x - c.x
        val sy = d.y - c.y
        val den = rx * sy - ry * sx
        if (abs(den) < EPS) return null
        val t = ((c.x - a.x) * sy - (c.y - a.y) * sx) / den
        val u = ((c.x - a.x) * ry - (c.y - a.y) * rx) / den
        return if (t >= -EPS && t <= 1 + EPS && u >= -EPS && u <= 1 + EPS) t.coerceIn(0.0, 1.0) else null
    }

    /** Parameters along a..b of the stretch it shares with collinear c..d, or null when they share none. */
    private fun overlap(a: Coordinate, b: Coordinate, c: Coordinate, d: Coordinate): Pair<Double, Double>? {
        val rx = b.x - a.x
        val ry = b.y - a.y
        val len2 = rx * rx + ry * ry
        if (len2 < EPS) return null
        val tol = EPS * max(1.0, abs(rx) + abs(ry))
        if (abs(orientation(a, b, c)) > tol || abs(orientation(a, b, d)) > tol) return null
        val tc = ((c.x - a.x) * rx + (c.y - a.y) * ry) / len2
        val td = ((d.x - a.x) * rx + (d.y - a.y) * ry) / len2
        val lo = max(0.0, min(tc, td))
        val hi = min(1.0, max(tc, td))
        if (hi < lo - EPS) return null
        return Pair(lo.coerceIn(0.0, 1.0), max(lo, hi).coerceIn(0.0, 1.0))
    }

    private fun pointSegmentDistance(p: Coordinate, a: Coordinate, b: Coordinate): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val len2 = dx * dx + dy * dy
        if (len2 == 0.0) return p.distance(a)
        val t = (((p.x - a.x) * dx + (p.y - a.y) * dy) / len2).coerceIn(0.0, 1.0)
        val ex = a.x + t * dx - p.x
        val ey = a.y + t * dy - p.y
        return sqrt(ex * ex + ey * ey)
    }

    private fun inside(p: Coordinate, polygons: List<GeometryContainer>): Boolean =
        polygons.any { it.contains(p.x, p.y) || rings(it).any { r -> onRing(p, r) } }

    private fun onRing(p: Coordinate, ring: LineStringGeometry): Boolean {
        val c = ring.coordinates()
        for (i in 1 until c.size) if (onSegment(p, c[i - 1], c[i])) return true
        return false
    }

    // ---- predicates ----

    fun intersects(a: Geometry, b: Geometry): Boolean {
        if (!a.boundsIntersect(b)) return false
        val sa = segments(a)
        val sb = segments(b)
        for (s in sa) for (t in sb) if (segmentsIntersect(s, t)) return true
        val pb = polygons(b)
        if (pb.isNotEmpty() && a.coordinates().any { inside(it, pb) }) return true
        val pa = polygons(a)
        if (pa.isNotEmpty() && b.coordinates().any { inside(it, pa) }) return true
        return false
    }

    fun contains(a: Geometry, b: Geometry): Boolean {
        if (b.isEmpty() || !a.boundsIntersect(b)) return false
        val pa = polygons(a)
        if (pa.isEmpty()) {
            // lines and points contain only what lies on them
            val sa = segments(a)
            return b.coordinates().all { p -> sa.any { onSegment(p, it.a, it.b) } } &&
                segments(b).all { s -> sa.any { onSegment(s.a, it.a, it.b) && onSegment(s.b, it.a, it.b) } }
        }
        if (!b.coordinates().all { inside(it, pa) }) return false
        // no edge of b may leave a: every piece between crossings must stay inside
        val sb = segments(b)
        for (s in sb) {
            for (piece in splitByPolygons(s.a, s.b, pa)) {
                val mid = Coordinate((piece.first.x + piece.second.x) / 2, (piece.first.y + piece.second.y) / 2)
                if (!inside(mid, pa)) return false
            }
        }
        return true
    }

    fun distance(a: Geometry, b: Geometry): Double {
        if (a.isEmpty() || b.isEmpty()) return Double.NaN
        if (intersects(a, b)) return 0.0
        var best = Double.MAX_VALUE
        val sa = segments(a)
        val sb = segments(b)
        for (s in sa) for (t in sb) {
            best = min(best, min(min(pointSegmentDistance(s.a, t.a, t.b), pointSegmentDistance(s.b, t.a, t.b)),
                min(pointSegmentDistance(t.a, s.a, s.b), pointSegmentDistance(t.b, s.a, s.b))))
        }
        return best
    }

    // ---- intersection ----

    fun intersection(a: Geometry, b: Geometry): Geometry {
        val f = a.factory
        if (!a.boundsIntersect(b)) return f.createGeometryCollection(arrayOf())
        val pa = polygons(a)
        val pb = polygons(b)
        val result = ArrayList<Geometry>()

        // points of either that lie on the other
        val segA = segments(a)
        val segB = segments(b)
        points(a).filter { p -> segB.any { onSegment(p, it.a, it.b) } || inside(p, pb) }
            .forEach { result.add(f.toPoint(it.copy())) }
        points(b).filter { p -> points(a).none { it.equals2D(p) } &&
                (segA.any { onSegment(p, it.a, it.b) } || inside(p, pa)) }
            .forEach { result.add(f.toPoint(it.copy())) }

        // lines clipped by polygons
        lines(a).forEach { result.addAll(clipLine(it, pb, f)) }
        lines(b).forEach { result.addAll(clipLine(it, pa, f)) }

        // crossings of two lines
        val la = lines(a)
        val lb = lines(b)
        if (la.isNotEmpty() && lb.isNotEmpty()) {
            val crossings = ArrayList<Coordinate>()
            for (l1 in la) for (l2 in lb) {
                val c1 = l1.coordinates()
                val c2 = l2.coordinates()
                for (i in 1 until c1.size) for (j in 1 until c2.size) {
                    val t = crossing(c1[i - 1], c1[i], c2[j - 1], c2[j])
                    if (t != null) {
                        val p = Coordinate(c1[i - 1].x + t * (c1[i].x - c1[i - 1].x), c1[i - 1].y + t * (c1[i].y - c1[i - 1].y))
                        if (crossings.none { it.equals2D(p) }) crossings.add(p)
                    } else overlap(c1[i - 1], c1[i], c2[j - 1], c2[j])?.let { (t0, t1) ->
                        val p = at(c1[i - 1], c1[i], t0)
                        if (t1 - t0 < EPS) { if (crossings.none { it.equals2D(p) }) crossings.add(p) }
                        else result.add(f.toLineString(arrayOf(p, at(c1[i - 1], c1[i], t1))))
                    }
                }
            }
            crossings.forEach { result.add(f.toPoint(it)) }
        }

        // polygons clipped by a convex polygon
        if (pa.isNotEmpty() && pb.isNotEmpty()) {
            for (p in pa) for (q in pb) {
                val clipped = when {
                    isConvex(q) -> clipPolygon(p, q)
                    isConvex(p) -> clipPolygon(q, p)
                    else -> throw IllegalArgumentException("Intersection of two non-convex polygons is not supported")
                }
                if (clipped != null) result.add(f.toContainer(clipped))
            }
        }
        return build(result, f)
    }

    private fun build(parts: List<Geometry>, f: CoordinateConverter): Geometry = when {
        parts.isEmpty() -> f.createGeometryCollection(arrayOf())
        parts.size == 1 -> parts[0]
        parts.all { it is MapContext } -> f.createMultiPoint(parts.map { it as MapContext }.toTypedArray())
        parts.all { it is LineStringGeometry } -> f.createMultiLineString(parts.map { it as LineStringGeometry }.toTypedArray())
        parts.all { it is GeometryContainer } -> f.createMultiPolygon(parts.map { it as GeometryContainer }.toTypedArray())
        else -> f.createGeometryCollection(parts.toTypedArray())
    }

    /** Pieces of a..b between its crossings with the polygons' rings. */
    private fun splitByPolygons(a: Coordinate, b: Coordinate, polygons: List<GeometryContainer>): List<Pair<Coordinate, Coordinate>> {
        val ts = sortedSetOf(0.0, 1.0)
        for (p in polygons) for (ring in rings(p)) {
            val c = ring.coordinates()
            for (i in 1 until c.size) crossing(a, b, c[i - 1], c[i])?.let { ts.add(it) }
        }
        val list = ts.toList()
        val out = ArrayList<Pair<Coordinate, Coordinate>>()
        for (i in 1 until list.size) {
            if (list[i] - list[i - 1] < EPS) continue
            out.add(Pair(at(a, b, list[i - 1]), at(a, b, list[i])))
        }
        return out
    }

    private fun at(a: Coordinate, b: Coordinate, t: Double): Coordinate =
        if (t == 0.0) a.copy() else if (t == 1.0) b.copy()
        else Coordinate(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y))

    private fun clipLine(line: LineStringGeometry, polygons: List<GeometryContainer>, f: CoordinateConverter): List<LineStringGeometry> {
        if (polygons.isEmpty()) return emptyList()
        val out = ArrayList<LineStringGeometry>()
        var current: MutableList<Coordinate>? = null
        val c = line.coordinates()
        for (i in 1 until c.size) {
            for ((p, q) in splitByPolygons(c[i - 1], c[i], polygons)) {
                val mid = Coordinate((p.x + q.x) / 2, (p.y + q.y) / 2)
                if (inside(mid, polygons)) {
                    if (current == null) current = mutableListOf(p)
                    else if (!current.last().equals2D(p)) {
                        out.add(f.toLineString(current.toTypedArray()))
                        current = mutableListOf(p)
                    }
                    current.add(q)
                } else if (current != null) {
                    out.add(f.toLineString(current.toTypedArray()))
                    current = null
                }
            }
        }
        if (current != null) out.add(f.toLineString(current.toTypedArray()))
        return out
    }

    private fun isConvex(p: GeometryContainer): Boolean {
        if (p.innerRingCount() > 0) return false
        val c = p.outerRing().coordinates()
        if (c.size < 4) return false
        var sign = 0
        val n = c.size - 1
        for (i in 0 until n) {
            val o = orientation(c[i], c[(i + 1) % n], c[(i + 2) % n])
            if (abs(o) < EPS) continue
            val s = if (o > 0) 1 else -1
            if (sign == 0) sign = s else if (s != sign) return false
        }
        return true
    }

    /** Sutherland–Hodgman: the outer ring of subject clipped by the convex clip polygon. */
    private fun clipPolygon(subject: GeometryContainer, clip: GeometryContainer): Array<Coordinate>? {
        var output = subject.outerRing().coordinates().dropLast(1)
        val cc = clip.outerRing().coordinates()
        val ccw = clip.outerRing().signedArea() > 0
        for (i in 0 until cc.size - 1) {
            val e1 = if (ccw) cc[i] else cc[i + 1]
            val e2 = if (ccw) cc[i + 1] else cc[i]
            val input = output
            if (input.isEmpty()) return null
            val next = ArrayList<Coordinate>()
            for (j in input.indices) {
                val cur = input[j]
                val prev = input[(j + input.size - 1) % input.size]
                val curIn = orientation(e1, e2, cur) >= -EPS
                val prevIn = orientation(e1, e2, prev) >= -EPS
                if (curIn) {
                    if (!prevIn) lineCut(prev, cur, e1, e2)?.let { next.add(it) }
                    next.add(cur)
                } else if (prevIn) {
                    lineCut(prev, cur, e1, e2)?.let { next.add(it) }
                }
            }
            output = next
        }
        if (output.size < 3) return null
        return (output + output.first().copy()).toTypedArray()
    }

    private fun lineCut(p: Coordinate, q: Coordinate, e1: Coordinate, e2: Coordinate): Coordinate? {
        val rx = q.x - p.x
        val ry = q.y - p.y
        val sx = e2.x - e1.x
        val sy = e2.y - e1.y
        val den = rx * sy - ry * sx
        if (abs(den) < EPS) return null
        val t = ((e1.x - p.x) * sy - (e1.y - p.y) * sx) / den
        return Coordinate(p.x + t * rx, p.y + t * ry)
    }
}
