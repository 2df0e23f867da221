package o

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the main file (shp) of an ESRI shapefile into the app's geometries: a point, a multipoint,
 * a line (a multiline always) or polygons (a multipolygon always: each clockwise ring starts a
 * polygon, the counter-clockwise rings after it are its holes); a null shape is an empty
 * collection.
 */
class ShapeFileReader(private val input: InputStream) {

    /**
     * The geometries of the file in record order, as one collection, and the file's shape type.
     * [dimensions] limits the values read of a coordinate: below 3 heights are dropped.
     */
    fun parse(factory: CoordinateConverter, dimensions: Int): Pair<Geometry, Int> {
        val buf = ByteBuffer.wrap(input.readBytes())
        buf.order(ByteOrder.BIG_ENDIAN)
        require(buf.getInt(0) == ShapeFile.FILE_CODE) { "not a shapefile" }
        val length = buf.getInt(24) * 2
        buf.order(ByteOrder.LITTLE_ENDIAN)
        val fileType = buf.getInt(32)
        val out = ArrayList<Geometry>()
        var pos = 100
        while (pos + 8 <= minOf(length, buf.limit())) {
            buf.order(ByteOrder.BIG_ENDIAN)
            val contentLength = buf.getInt(pos + 4) * 2
            buf.order(ByteOrder.LITTLE_ENDIAN)
            out.add(readShape(buf, pos + 8, factory, dimensions >= 3))
            pos += 8 + contentLength
        }
        return factory.createGeometryCollection(out.toTypedArray()) to fileType
    }

    /**
     * The shapes of the file with heights, null shapes left out, as one collection, and the
     * record index (from 0) of each.
     */
    fun readAll(factory: CoordinateConverter): Pair<Geometry, List<Int>> {
        val all = parse(factory, 3).first
        val indexes = (0 until all.geometryCount).filter { !all.getGeometryN(it).isEmpty() }
        return factory.createGeometryCollection(Array(indexes.size) { all.getGeometryN(indexes[it]) }) to indexes
    }

    private fun readShape(buf: ByteBuffer, start: Int, factory: CoordinateConverter, withZ: Boolean): Geometry {
        val type = buf.getInt(start)
        val hasZ = withZ && type > 10 && type < 20
        when (type % 10) {
            ShapeFile.TYPE_POINT -> {
                val c = Coordinate(buf.getDouble(start + 4), buf.getDouble(start + 12))
                if (hasZ) {
                    c.z = buf.getDouble(start + 20)
                }
                return factory.createPoint(c)
            }
            ShapeFile.TYPE_MULTIPOINT % 10 -> {
                val count = buf.getInt(start + 36)
                val coords = readPoints(buf, start + 40, count)
                if (hasZ) {
                    readHeights(buf, start + 40 + 16 * count + 16, coords)
                }
                return factory.createMultiPoint(Array(count) { factory.createPoint(coords[it]) })
            }
            ShapeFile.TYPE_POLYLINE, ShapeFile.TYPE_POLYGON -> {
                val partCount = buf.getInt(start + 36)
                val count = buf.getInt(start + 40)
                val starts = IntArray(partCount) { buf.getInt(start + 44 + 4 * it) }
                val pointsAt = start + 44 + 4 * partCount
                val coords = readPoints(buf, pointsAt, count)
                if (hasZ) {
                    readHeights(buf, pointsAt + 16 * count + 16, coords)
                }
                val parts = List(partCount) {
                    val end = if (it + 1 < partCount) starts[it + 1] else count
                    coords.copyOfRange(starts[it], end)
                }
                if (type % 10 == ShapeFile.TYPE_POLYLINE) {
                    return factory.createMultiLineString(Array(partCount) { factory.createLineString(parts[it]) })
                }
                val polygons = ArrayList<GeometryContainer>()
                var shell: Array<Coordinate>? = null
                val holes = ArrayList<Array<Coordinate>>()
                for (part in parts) {
                    if (!GeometryUtils.isEmpty(part) || shell == null) {
                        shell?.let { polygons.add(factory.createPolygon(it, holes.toTypedArray())) }
                        shell = part
                        holes.clear()
                    } else {
                        holes.add(part)
                    }
                }
                shell?.let { polygons.add(factory.createPolygon(it, holes.toTypedArray())) }
                return factory.createMultiPolygon(polygons.toTypedArray())
            }
            else -> return factory.createGeometryCollection(arrayOf())
        }
    }

    private fun readPoints(buf: ByteBuffer, at: Int, count: Int): Array<Coordinate> =
        Array(count) { Coordinate(buf.getDouble(at + 16 * it), buf.getDouble(at + 16 * it + 8)) }

    private fun readHeights(buf: ByteBuffer, at: Int, coords: Array<Coordinate>) {
        coords.forEachIndexed { i, c -> c.z = buf.getDouble(at + 8 * i) }
    }
}
