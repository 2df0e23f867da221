package o

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Vertex of a geometry. x is the longitude (or easting), y the latitude (or northing); a NaN z
 * means no height.
 */
class Coordinate @JvmOverloads constructor(
    @JvmField var x: Double = 0.0,
    @JvmField var y: Double = 0.0,
    @JvmField var z: Double = Double.NaN
) {
    fun copy(): Coordinate = Coordinate(x, y, z)

    fun hasZ(): Boolean = !z.isNaN()

    fun distance(other: Coordinate): Double {
        val dx = x - other.x
        val dy = y - other.y
        return sqrt(dx * dx + dy * dy)
    }

    /** 2D equality, as used for closed rings. */
    fun equals2D(other: Coordinate): Boolean = x == other.x && y == other.y

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Coordinate) return false
        return x == other.x && y == other.y && (z == other.z || (z.isNaN() && other.z.isNaN()))
    }

    override fun hashCode(): Int = 31 * x.hashCode() + y.hashCode()

    override fun toString(): String = if (hasZ()) "($x, $y, $z)" else "($x, $y)"
}

/**
 * Vector geometry of a layer feature: a point, a line, a polygon or a collection of them, with its
 * coordinates, bounds and its WKT and WKB forms.
 */
abstract class Geometry(@Transient open val factory: CoordinateConverter = CoordinateConverter.DEFAULT) {

    /**
     * Geometry type of a layer: the kind of features it holds. The ordinal is stored with layer
     * schemes, so new constants go at the end.
     */
    /** Plain pair of plane values: x (easting or longitude) and y (northing or latitude). */
    class Coord(@JvmField var x: Double = 0.0, @JvmField var y: Double = 0.0) {
        override fun equals(other: Any?): Boolean = other is Coord && other.x == x && other.y == y

        override fun hashCode(): Int = 31 * x.hashCode() + y.hashCode()

        override fun toString(): String = "Coord($x, $y)"
    }

    /**
     * Pair of values a coordinate format works on: [first] is the longitude (or easting), [second]
     * the latitude (or northing).
     */
    class Point @JvmOverloads constructor(@JvmField var first: Double = 0.0, @JvmField var second: Double = 0.0) {
        override fun equals(other: Any?): Boolean = other is Point && other.first == first && other.second == second

        override fun hashCode(): Int = 31 * first.hashCode() + second.hashCode()

        override fun toString(): String = "Point($first, $second)"
    }

    /** Size in pixels: width and height (of an icon, of the screen). */
    class Size(@JvmField val width: Int, @JvmField val height: Int) {
        override fun toString(): String = "Size($width, $height)"
    }

    enum class Type {
        POINT,
        MULTIPOINT,
        LINESTRING,
        MULTILINESTRING,
        POLYGON,
        MULTIPOLYGON;

        /** The single form of this type (MULTIPOLYGON gives POLYGON). */
        fun single(): Type = when (this) {
            MULTIPOINT -> POINT
            MULTILINESTRING -> LINESTRING
            MULTIPOLYGON -> POLYGON
            else -> this
        }

        /** The multi form of this type (POLYGON gives MULTIPOLYGON). */
        fun multi(): Type = when (this) {
            POINT -> MULTIPOINT
            LINESTRING -> MULTILINESTRING
            POLYGON -> MULTIPOLYGON
            else -> this
        }
    }

    /** Name of the geometry type as WKT writes it ("Point", "LineString", ...). */
    abstract val type: String

    /** Layer geometry type of this geometry, null for a mixed collection. */
    abstract fun geometryType(): Type?

    /**
     * All vertices, in order. The returned coordinates are the geometry's own: changing them
     * changes the geometry.
     */
    abstract fun coordinates(): Array<Coordinate>

    val coordinates: Array<Coordinate>
        get() = coordinates()

    /** The geometry a holder wraps; a plain geometry is its own. */
    open fun getWrapped(): Geometry = this

    /** What the geometry is drawn with (a style the drawing layer knows), null until set. */
    @Transient
    private var drawStyle: Any? = null

    /** The style the geometry renderer hands to its drawer; null when none was set. */
    /** Tag of the geometry, such as the row id of its feature. */
    @Transient
    var tag: Any? = null

    fun style(): Any? = drawStyle

    fun setStyle(style: Any?) {
        drawStyle = style
    }

    /** Topological dimension: 0 for points, 1 for lines, 2 for polygons; a collection has its highest part's, -1 if empty. */
    open fun getDimension(): Int = when (geometryType()?.single()) {
        Type.POINT -> 0
        Type.LINESTRING -> 1
        Type.POLYGON -> 2
        else -> (0 until geometryCount).maxOfOrNull { getGeometryN(it).getDimension() } ?: -1
    }

    open fun pointCount(): Int = coordinates().size

    val pointCount: Int
        get() = pointCount()

    val numPoints: Int
        get() = pointCount()

    /** Count of vertices. */
    fun size(): Int = pointCount()

    open fun isEmpty(): Boolean = pointCount() == 0

    /** Count of parts; 1 for a single geometry. */
    open val geometryCount: Int
        get() = 1

    val numGeometries: Int
        get() = geometryCount

    /** Part at index; a single geometry is its own only part. */
    open fun getGeometryN(index: Int): Geometry = this

    /** Deep copy, coordinates included. */
    abstract fun copy(): Geometry

    /** Length of the lines and ring boundaries, in coordinate units. */
    open fun length(): Double = 0.0

    /** Area of the polygons, in squared coordinate units. */
    open fun area(): Double = 0.0

    open val area: Double
        get() = area()

    fun getCenter(): MapContext = centroid()

    open val length: Double
        get() = length()

    fun minX(): Double = coordinates().minOfOrNull { it.x } ?: Double.NaN
    fun minY(): Double = coordinates().minOfOrNull { it.y } ?: Double.NaN
    fun maxX(): Double = coordinates().maxOfOrNull { it.x } ?: Double.NaN
    fun maxY(): Double = coordinates().maxOfOrNull { it.y } ?: Double.NaN

    /** Bounding rectangle as a closed polygon, or the point itself for a single vertex. */
    open fun envelope(): Geometry {
        val c = coordinates()
        if (c.isEmpty()) return factory.toEnvelope(arrayOf())
        val minX = minX(); val minY = minY(); val maxX = maxX(); val maxY = maxY()
        if (minX == maxX && minY == maxY) return factory.toPoint(Coordinate(minX, minY))
        return factory.toContainer(arrayOf(
            Coordinate(minX, minY), Coordinate(maxX, minY), Coordinate(maxX, maxY),
            Coordinate(minX, maxY), Coordinate(minX, minY)))
    }

    /** True when the bounding rectangles of both geometries overlap. */
    fun boundsIntersect(other: Geometry): Boolean {
        if (isEmpty() || other.isEmpty()) return false
        return !(other.minX() > maxX() || other.maxX() < minX() ||
                other.minY() > maxY() || other.maxY() < minY())
    }

    /**
     * Centre of mass: of the areas for polygons, of the lines for lines, of the vertices for
     * points.
     */
    open fun centroid(): MapContext {
        val c = coordinates()
        if (c.isEmpty()) return factory.toPoint(Coordinate(Double.NaN, Double.NaN))
        val dim = getDimension()
        if (this is GeometryGroup && dim > 0) {
            var w = 0.0
            var cx = 0.0
            var cy = 0.0
            for (i in 0 until geometryCount) {
                val part = getGeometryN(i)
                if (part.getDimension() != dim) continue
                val pw = if (dim == 2) part.area() else part.length()
                if (pw == 0.0) continue
                val pc = part.centroid()
                cx += pw * pc.x
                cy += pw * pc.y
                w += pw
            }
            if (w > 0.0) return factory.toPoint(Coordinate(cx / w, cy / w))
        }
        return factory.toPoint(Coordinate(c.sumOf { it.x } / c.size, c.sumOf { it.y } / c.size))
    }

    /**
     * True when the geometries share at least one point: a vertex or edge of one touches or
     * crosses the other, or one lies inside a polygon of the other.
     */
    fun intersects(other: Geometry): Boolean = GeometryOps.intersects(this, other)

    /** True when every vertex of the other geometry lies inside this one and no edges cross. */
    fun contains(other: Geometry): Boolean = GeometryOps.contains(this, other)

    /** Shortest distance between the two geometries, 0 when they intersect. */
    fun distance(other: Geometry): Double = GeometryOps.distance(this, other)

    /**
     * Part of this geometry that lies within the other: points inside, lines clipped by
     * polygons, the crossing points of two lines, and polygons clipped by a convex polygon. An
     * empty collection when nothing is shared.
     * @throws IllegalArgumentException for two polygons of which neither is convex
     */
    fun intersection(other: Geometry): Geometry = GeometryOps.intersection(this, other)

    /** The only part when there is one, otherwise the geometry itself. */
    open fun innerGeometry(): Geometry? = if (geometryCount == 1) getGeometryN(0) else this

    fun toWkt(): String = WktWriter().write(this)

    fun toWkb(): ByteArray = WkbWriter().write(this)

    override fun toString(): String = toWkt()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Geometry || other.javaClass != javaClass) return false
        if (other.geometryCount != geometryCount) return false
        return coordinates().contentEquals(other.coordinates())
    }

    override fun hashCode(): Int = 31 * type.hashCode() + coordinates().contentHashCode()

    companion object {
        @JvmStatic
        fun fromWkt(wkt: String): Geometry = WktReader().read(wkt)

        @JvmStatic
        fun fromWkb(wkb: ByteArray): Geometry = GeometryReader().read(wkb)
    }

    /** Same as [centroid]. */
    fun getCentroid(): MapContext = centroid()
}

/** Layer geometry type; the same constants as [Geometry.Type]. */
typealias GeometryType = Geometry.Type

/** A single point. */
open class MapContext @JvmOverloads constructor(
    coordinate: Coordinate?,
    factory: CoordinateConverter = CoordinateConverter.DEFAULT
) : Geometry(factory) {

    private val coords: Array<Coordinate> = if (coordinate == null) arrayOf() else arrayOf(coordinate)

    override val type: String get() = "Point"

    override fun geometryType(): Type = Type.POINT

    override fun coordinates(): Array<Coordinate> = coords

    fun coordinate(): Coordinate? = coords.firstOrNull()

    val x: Double get() = coords.firstOrNull()?.x ?: Double.NaN
    val y: Double get() = coords.firstOrNull()?.y ?: Double.NaN

    fun longitude(): Double = x
    fun latitude(): Double = y

    override fun copy(): Geometry = MapContext(coordinate()?.copy(), factory)

    override fun centroid(): MapContext = MapContext(coordinate()?.copy(), factory)
}

typealias GeometryPoint = MapContext

/** A line through two or more vertices. A closed line is a ring. */
open class LineStringGeometry @JvmOverloads constructor(
    private val coords: Array<Coordinate>,
    factory: CoordinateConverter = CoordinateConverter.DEFAULT
) : Geometry(factory) {

    override val type: String get() = "LineString"

    override fun geometryType(): Type = Type.LINESTRING

    override fun coordinates(): Array<Coordinate> = coords

    fun getCoordinateN(index: Int): Coordinate = coords[index]

    fun startPoint(): Coordinate? = coords.firstOrNull()

    fun endPoint(): Coordinate? = coords.lastOrNull()

    fun isClosed(): Boolean = coords.size > 1 && coords.first().equals2D(coords.last())

    override fun length(): Double {
        var len = 0.0
        for (i in 1 until coords.size) len += coords[i - 1].distance(coords[i])
        return len
    }

    override fun copy(): Geometry = LineStringGeometry(Array(coords.size) { coords[it].copy() }, factory)

    override fun centroid(): MapContext {
        val len = length()
        if (len == 0.0) return super.centroid()
        var cx = 0.0
        var cy = 0.0
        for (i in 1 until coords.size) {
            val d = coords[i - 1].distance(coords[i])
            cx += d * (coords[i - 1].x + coords[i].x) / 2.0
            cy += d * (coords[i - 1].y + coords[i].y) / 2.0
        }
        return factory.toPoint(Coordinate(cx / len, cy / len))
    }

    /** Signed area of the ring (positive for counter-clockwise); 0 for an open line. */
    fun signedArea(): Double {
        if (coords.size < 3) return 0.0
        var sum = 0.0
        for (i in 0 until coords.size - 1) {
            sum += coords[i].x * coords[i + 1].y - coords[i + 1].x * coords[i].y
        }
        return sum / 2.0
    }
}

/** A polygon: an outer ring and any number of holes. */
open class GeometryContainer @JvmOverloads constructor(
    private val shell: LineStringGeometry,
    private val holes: Array<LineStringGeometry> = arrayOf(),
    factory: CoordinateConverter = CoordinateConverter.DEFAULT
) : Geometry(factory) {

    override val type: String get() = "Polygon"

    override fun geometryType(): Type = Type.POLYGON

    fun outerRing(): LineStringGeometry = shell

    fun innerRingCount(): Int = holes.size

    fun innerRing(index: Int): LineStringGeometry = holes[index]

    override fun coordinates(): Array<Coordinate> {
        if (holes.isEmpty()) return shell.coordinates()
        val list = ArrayList<Coordinate>()
        list.addAll(shell.coordinates())
        holes.forEach { list.addAll(it.coordinates()) }
        return list.toTypedArray()
    }

    override fun isEmpty(): Boolean = shell.isEmpty()

    override fun length(): Double = shell.length() + holes.sumOf { it.length() }

    override fun area(): Double = abs(shell.signedArea()) - holes.sumOf { abs(it.signedArea()) }

    override fun copy(): Geometry = GeometryContainer(
        shell.copy() as LineStringGeometry,
        Array(holes.size) { holes[it].copy() as LineStringGeometry }, factory)

    override fun centroid(): MapContext {
        // area-weighted centroid of the rings, holes subtracted
        var a = 0.0
        var cx = 0.0
        var cy = 0.0
        val rings = listOf(shell) + holes
        rings.forEachIndexed { i, ring ->
            val c = ring.coordinates()
            val sign = if (i == 0) 1.0 else -1.0
            val ringArea = ring.signedArea()
            val orientation = if (ringArea < 0) -1.0 else 1.0
            for (j in 0 until c.size - 1) {
                val cross = c[j].x * c[j + 1].y - c[j + 1].x * c[j].y
                cx += sign * orientation * (c[j].x + c[j + 1].x) * cross
                cy += sign * orientation * (c[j].y + c[j + 1].y) * cross
            }
            a += sign * abs(ringArea)
        }
        if (a == 0.0) return shell.centroid()
        return factory.toPoint(Coordinate(cx / (6.0 * a), cy / (6.0 * a)))
    }

    /** True when the point lies inside the outer ring and in none of the holes. */
    fun contains(x: Double, y: Double): Boolean {
        if (!ringContains(shell.coordinates(), x, y)) return false
        return holes.none { ringContains(it.coordinates(), x, y) }
    }

    private fun ringContains(c: Array<Coordinate>, x: Double, y: Double): Boolean {
        var inside = false
        var j = c.size - 1
        for (i in c.indices) {
            if ((c[i].y > y) != (c[j].y > y) &&
                x < (c[j].x - c[i].x) * (y - c[i].y) / (c[j].y - c[i].y) + c[i].x) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}

/** A collection of geometries of any type. */
open class GeometryGroup @JvmOverloads constructor(
    protected val parts: Array<out Geometry>,
    factory: CoordinateConverter = CoordinateConverter.DEFAULT
) : Geometry(factory) {

    override val type: String get() = "GeometryCollection"

    override fun geometryType(): Type? = null

    override fun coordinates(): Array<Coordinate> {
        val list = ArrayList<Coordinate>()
        parts.forEach { list.addAll(it.coordinates()) }
        return list.toTypedArray()
    }

    override val geometryCount: Int
        get() = parts.size

    override fun getGeometryN(index: Int): Geometry = parts[index]

    override fun length(): Double = parts.sumOf { it.length() }

    override fun area(): Double = parts.sumOf { it.area() }

    override fun copy(): Geometry = GeometryGroup(Array(parts.size) { parts[it].copy() }, factory)
}

/** Several points. */
open class Envelope @JvmOverloads constructor(
    points: Array<out MapContext>,
    factory: CoordinateConverter = CoordinateConverter.DEFAULT
) : GeometryGroup(points, factory) {

    override val type: String get() = "MultiPoint"

    override fun geometryType(): Type = Type.MULTIPOINT

    override fun copy(): Geometry = Envelope(Array(parts.size) { parts[it].copy() as MapContext }, factory)
}

/** Several lines. */
open class MultiLineStringGeometry @JvmOverloads constructor(
    lines: Array<out LineStringGeometry>,
    factory: CoordinateConverter = CoordinateConverter.DEFAULT
) : GeometryGroup(lines, factory) {

    override val type: String get() = "MultiLineString"

    override fun geometryType(): Type = Type.MULTILINESTRING

    override fun copy(): Geometry =
        MultiLineStringGeometry(Array(parts.size) { parts[it].copy() as LineStringGeometry }, factory)
}

/** Several polygons. */
open class MultiPolygonGeometry @JvmOverloads constructor(
    polygons: Array<out GeometryContainer>,
    factory: CoordinateConverter = CoordinateConverter.DEFAULT
) : GeometryGroup(polygons, factory) {

    override val type: String get() = "MultiPolygon"

    override fun geometryType(): Type = Type.MULTIPOLYGON

    /**
     * Puts the polygons in a stable order (largest area first) so equal multipolygons compare
     * equal.
     */
    fun prepare() {
        @Suppress("UNCHECKED_CAST")
        (parts as Array<GeometryContainer>).sortByDescending { it.area() }
    }

    override fun copy(): Geometry =
        MultiPolygonGeometry(Array(parts.size) { parts[it].copy() as GeometryContainer }, factory)
}

/**
 * Builds geometries from coordinates.
 */
open class CoordinateConverter {

    fun toPoint(coord: Coordinate?): MapContext = MapContext(coord, this)

    fun createPoint(coord: Coordinate?): MapContext = toPoint(coord)

    fun toEnvelope(coords: Array<Coordinate>): Envelope =
        Envelope(Array(coords.size) { toPoint(coords[it]) }, this)

    fun createMultiPoint(points: Array<out MapContext>): Envelope = Envelope(points, this)

    fun toLineString(coords: Array<Coordinate>): LineStringGeometry = LineStringGeometry(coords, this)

    fun createLineString(coords: Array<Coordinate>): LineStringGeometry = toLineString(coords)

    /** Polygon of one ring; the ring is closed when its last vertex differs from its first. */
    fun toContainer(coords: Array<Coordinate>): GeometryContainer = GeometryContainer(toRing(coords), arrayOf(), this)

    fun convert(coords: Array<Coordinate>): GeometryContainer = toContainer(coords)

    @JvmOverloads
    fun createPolygon(shell: Array<Coordinate>, holes: Array<Array<Coordinate>> = arrayOf()): GeometryContainer =
        GeometryContainer(toRing(shell), Array(holes.size) { toRing(holes[it]) }, this)

    fun createMultiLineString(lines: Array<out LineStringGeometry>): MultiLineStringGeometry =
        MultiLineStringGeometry(lines, this)

    fun createMultiPolygon(polygons: Array<out GeometryContainer>): MultiPolygonGeometry =
        MultiPolygonGeometry(polygons, this)

    fun toMultiPolygon(polygons: Array<out GeometryContainer>): MultiPolygonGeometry = createMultiPolygon(polygons)

    fun createGeometryCollection(parts: Array<out Geometry>): GeometryGroup = GeometryGroup(parts, this)

    private fun toRing(coords: Array<Coordinate>): LineStringGeometry {
        val closed = if (coords.size > 1 && !coords.first().equals2D(coords.last())) {
            coords + coords.first().copy()
        } else coords
        return LineStringGeometry(closed, this)
    }

    companion object {
        @JvmField
        val DEFAULT = CoordinateConverter()
    }
}

/**
 * Checks a geometry for problems that make it unusable for a layer: non-finite coordinates, lines
 * with fewer than two vertices, rings that are not closed or have fewer than four vertices.
 */
class GeometryValidator(private val geometry: Geometry) {

    val errorMessage: String = check(geometry) ?: ""

    val isValid: Boolean
        get() = errorMessage.isEmpty()

    override fun toString(): String = errorMessage

    private fun check(g: Geometry): String? {
        g.coordinates().forEach {
            if (!it.x.isFinite() || !it.y.isFinite()) return "Invalid coordinate $it"
        }
        return when (g) {
            is LineStringGeometry ->
                if (g.pointCount() in 1..1) "Too few points in line" else null
            is GeometryContainer -> {
                val rings = listOf(g.outerRing()) + (0 until g.innerRingCount()).map { g.innerRing(it) }
                rings.firstNotNullOfOrNull { ring ->
                    when {
                        ring.pointCount() < 4 -> "Too few points in ring"
                        !ring.isClosed() -> "Ring is not closed"
                        else -> null
                    }
                }
            }
            is GeometryGroup -> (0 until g.geometryCount).firstNotNullOfOrNull { check(g.getGeometryN(it)) }
            else -> null
        }
    }
}

/**
 * Writes the Well-known Text form of a geometry.
 */
class WktWriter @JvmOverloads constructor(private val dimension: Int = 2) {

    fun write(g: Geometry): String {
        val sb = StringBuilder()
        append(g, sb, true)
        return sb.toString()
    }

    private fun append(g: Geometry, sb: StringBuilder, withTag: Boolean) {
        if (withTag) sb.append(g.type.uppercase()).append(' ')
        if (g.isEmpty()) {
            sb.append("EMPTY")
            return
        }
        when (g) {
            is MapContext -> { sb.append('('); coord(g.coordinate()!!, sb); sb.append(')') }
            is LineStringGeometry -> coords(g.coordinates(), sb)
            is GeometryContainer -> {
                sb.append('(')
                coords(g.outerRing().coordinates(), sb)
                for (i in 0 until g.innerRingCount()) {
                    sb.append(", ")
                    coords(g.innerRing(i).coordinates(), sb)
                }
                sb.append(')')
            }
            is GeometryGroup -> {
                sb.append('(')
                for (i in 0 until g.geometryCount) {
                    if (i > 0) sb.append(", ")
                    val part = g.getGeometryN(i)
                    if (g is Envelope) coord(part.coordinates()[0], sb)
                    else append(part, sb, g.javaClass == GeometryGroup::class.java)
                }
                sb.append(')')
            }
        }
    }

    private fun coords(c: Array<Coordinate>, sb: StringBuilder) {
        sb.append('(')
        c.forEachIndexed { i, it ->
            if (i > 0) sb.append(", ")
            coord(it, sb)
        }
        sb.append(')')
    }

    private fun coord(c: Coordinate, sb: StringBuilder) {
        sb.append(num(c.x)).append(' ').append(num(c.y))
        if (dimension > 2 && c.hasZ()) sb.append(' ').append(num(c.z))
    }

    private fun num(d: Double): String =
        if (d == Math.floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
}

/**
 * Reads the Well-known Text form of a geometry.
 */
class WktReader @JvmOverloads constructor(private val factory: CoordinateConverter = CoordinateConverter.DEFAULT) {

    private var text = ""
    private var pos = 0
    private var measureOnly = false

    fun read(wkt: String): Geometry {
        text = wkt
        pos = 0
        val g = geometry()
        skipSpace()
        if (pos != text.length) throw IllegalArgumentException("Unexpected text at $pos in '$wkt'")
        return g
    }

    private fun geometry(): Geometry {
        val tag = word().uppercase()
        // optional dimension markers
        val save = pos
        val dim = word().uppercase()
        if (dim != "Z" && dim != "M" && dim != "ZM") pos = save
        measureOnly = dim == "M"
        if (peekWord().equals("EMPTY", true)) {
            word()
            return when (tag) {
                "POINT" -> factory.toPoint(null)
                "LINESTRING" -> factory.toLineString(arrayOf())
                "POLYGON" -> GeometryContainer(factory.toLineString(arrayOf()), arrayOf(), factory)
                "MULTIPOINT" -> factory.createMultiPoint(arrayOf())
                "MULTILINESTRING" -> factory.createMultiLineString(arrayOf())
                "MULTIPOLYGON" -> factory.createMultiPolygon(arrayOf())
                "GEOMETRYCOLLECTION" -> factory.createGeometryCollection(arrayOf())
                else -> throw IllegalArgumentException("Unknown geometry type $tag")
            }
        }
        return when (tag) {
            "POINT" -> { expect('('); val c = coord(); expect(')'); factory.toPoint(c) }
            "LINESTRING" -> factory.toLineString(coordList())
            "POLYGON" -> polygon()
            "MULTIPOINT" -> {
                expect('(')
                val list = ArrayList<MapContext>()
                do {
                    skipSpace()
                    if (peek() == '(') { expect('('); list.add(factory.toPoint(coord())); expect(')') }
                    else list.add(factory.toPoint(coord()))
                } while (accept(','))
                expect(')')
                factory.createMultiPoint(list.toTypedArray())
            }
            "MULTILINESTRING" -> {
                expect('(')
                val list = ArrayList<LineStringGeometry>()
                do { list.add(factory.toLineString(coordList())) } while (accept(','))
                expect(')')
                factory.createMultiLineString(list.toTypedArray())
            }
            "MULTIPOLYGON" -> {
                expect('(')
                val list = ArrayList<GeometryContainer>()
                do { list.add(polygon()) } while (accept(','))
                expect(')')
                factory.createMultiPolygon(list.toTypedArray())
            }
            "GEOMETRYCOLLECTION" -> {
                expect('(')
                val list = ArrayList<Geometry>()
                do { list.add(geometry()) } while (accept(','))
                expect(')')
                factory.createGeometryCollection(list.toTypedArray())
            }
            else -> throw IllegalArgumentException("Unknown geometry type $tag")
        }
    }

    private fun polygon(): GeometryContainer {
        expect('(')
        val rings = ArrayList<Array<Coordinate>>()
        do { rings.add(coordList()) } while (accept(','))
        expect(')')
        return GeometryContainer(factory.toLineString(rings[0]),
            Array(rings.size - 1) { factory.toLineString(rings[it + 1]) }, factory)
    }

    private fun coordList(): Array<Coordinate> {
        expect('(')
        val list = ArrayList<Coordinate>()
        do { list.add(coord()) } while (accept(','))
        expect(')')
        return list.toTypedArray()
    }

    private fun coord(): Coordinate {
        val x = number()
        val y = number()
        skipSpace()
        val z = if (!measureOnly && pos < text.length && (text[pos].isDigit() || text[pos] == '-' || text[pos] == '+' || text[pos] == '.')) number() else Double.NaN
        skipSpace()
        // a measure value is read and dropped
        if (pos < text.length && (text[pos].isDigit() || text[pos] == '-')) number()
        return Coordinate(x, y, z)
    }

    private fun number(): Double {
        skipSpace()
        val start = pos
        while (pos < text.length && (text[pos].isDigit() || text[pos] in "+-.eE")) pos++
        if (start == pos) throw IllegalArgumentException("Number expected at $pos in '$text'")
        return text.substring(start, pos).toDouble()
    }

    private fun word(): String {
        skipSpace()
        val start = pos
        while (pos < text.length && text[pos].isLetter()) pos++
        return text.substring(start, pos)
    }

    private fun peekWord(): String {
        val save = pos
        val w = word()
        pos = save
        return w
    }

    private fun peek(): Char = if (pos < text.length) text[pos] else 0.toChar()

    private fun accept(c: Char): Boolean {
        skipSpace()
        if (peek() == c) { pos++; return true }
        return false
    }

    private fun expect(c: Char) {
        if (!accept(c)) throw IllegalArgumentException("'$c' expected at $pos in '$text'")
    }

    private fun skipSpace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }
}

/**
 * Writes the Well-known Binary form of a geometry (big-endian; with dimension 3, ISO WKB with
 * z values).
 */
class WkbWriter @JvmOverloads constructor(
    private val dimension: Int = 2,
    private val order: ByteOrder = ByteOrder.BIG_ENDIAN
) {

    fun write(g: Geometry): ByteArray {
        val buf = ByteBuffer.allocate(size(g)).order(order)
        put(g, buf)
        return buf.array()
    }

    private fun coordSize() = if (dimension > 2) 24 else 16

    private fun size(g: Geometry): Int = 5 + when (g) {
        is MapContext -> coordSize()
        is LineStringGeometry -> 4 + g.pointCount() * coordSize()
        is GeometryContainer -> 4 + (listOf(g.outerRing()) + (0 until g.innerRingCount()).map { g.innerRing(it) })
            .filter { !it.isEmpty() }.sumOf { 4 + it.pointCount() * coordSize() }
        is GeometryGroup -> 4 + (0 until g.geometryCount).sumOf { size(g.getGeometryN(it)) }
        else -> 0
    }

    private fun code(g: Geometry): Int {
        val base = when (g) {
            is MapContext -> 1
            is LineStringGeometry -> 2
            is GeometryContainer -> 3
            is Envelope -> 4
            is MultiLineStringGeometry -> 5
            is MultiPolygonGeometry -> 6
            else -> 7
        }
        return if (dimension > 2) base + 1000 else base
    }

    private fun put(g: Geometry, buf: ByteBuffer) {
        buf.put(if (order == ByteOrder.BIG_ENDIAN) 0 else 1)
        buf.putInt(code(g))
        when (g) {
            is MapContext -> coord(g.coordinate() ?: Coordinate(Double.NaN, Double.NaN), buf)
            is LineStringGeometry -> coords(g.coordinates(), buf)
            is GeometryContainer -> {
                val rings = (listOf(g.outerRing()) + (0 until g.innerRingCount()).map { g.innerRing(it) })
                    .filter { !it.isEmpty() }
                buf.putInt(rings.size)
                rings.forEach { coords(it.coordinates(), buf) }
            }
            is GeometryGroup -> {
                buf.putInt(g.geometryCount)
                for (i in 0 until g.geometryCount) put(g.getGeometryN(i), buf)
            }
        }
    }

    private fun coords(c: Array<Coordinate>, buf: ByteBuffer) {
        buf.putInt(c.size)
        c.forEach { coord(it, buf) }
    }

    private fun coord(c: Coordinate, buf: ByteBuffer) {
        buf.putDouble(c.x)
        buf.putDouble(c.y)
        if (dimension > 2) buf.putDouble(c.z)
    }
}

/**
 * Reads the Well-known Binary form of a geometry: either byte order, 2D, ISO z (1000+) and
 * extended (flag 0x80000000, with optional SRID) forms.
 */
class GeometryReader @JvmOverloads constructor(private val factory: CoordinateConverter = CoordinateConverter.DEFAULT) {

    fun read(wkb: ByteArray?): Geometry {
        requireNotNull(wkb) { "No WKB data" }
        return read(ByteBuffer.wrap(wkb))
    }

    private fun read(buf: ByteBuffer): Geometry {
        buf.order(if (buf.get().toInt() == 0) ByteOrder.BIG_ENDIAN else ByteOrder.LITTLE_ENDIAN)
        val raw = buf.int
        var hasZ = (raw and 0x80000000.toInt()) != 0
        var hasM = (raw and 0x40000000) != 0
        if ((raw and 0x20000000) != 0) buf.int // SRID
        var code = raw and 0x0FFFFFFF
        when (code / 1000) {
            1 -> hasZ = true
            2 -> hasM = true
            3 -> { hasZ = true; hasM = true }
        }
        code %= 1000
        return when (code) {
            1 -> factory.toPoint(coord(buf, hasZ, hasM).takeIf { !it.x.isNaN() })
            2 -> factory.toLineString(coords(buf, hasZ, hasM))
            3 -> {
                val n = buf.int
                val rings = Array(n) { factory.toLineString(coords(buf, hasZ, hasM)) }
                if (n == 0) GeometryContainer(factory.toLineString(arrayOf()), arrayOf(), factory)
                else GeometryContainer(rings[0], Array(n - 1) { rings[it + 1] }, factory)
            }
            4 -> factory.createMultiPoint(Array(buf.int) { read(buf) as MapContext })
            5 -> factory.createMultiLineString(Array(buf.int) { read(buf) as LineStringGeometry })
            6 -> factory.createMultiPolygon(Array(buf.int) { read(buf) as GeometryContainer })
            7 -> factory.createGeometryCollection(Array(buf.int) { read(buf) })
            else -> throw IllegalArgumentException("Unknown WKB geometry type $code")
        }
    }

    private fun coords(buf: ByteBuffer, hasZ: Boolean, hasM: Boolean): Array<Coordinate> =
        Array(buf.int) { coord(buf, hasZ, hasM) }

    private fun coord(buf: ByteBuffer, hasZ: Boolean, hasM: Boolean): Coordinate {
        val c = Coordinate(buf.double, buf.double, if (hasZ) buf.double else Double.NaN)
        if (hasM) buf.double
        return c
    }
}
