package o

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * The main file (shp) of an ESRI shapefile and its index (shx): one record a geometry, all of one
 * shape type (points, multipoints, lines or polygons, with heights when three dimensions are
 * written), an empty geometry as a null shape. Numbers as the format wants them: file and record
 * headers big-endian, the rest little-endian.
 */
class ShapeFile(url: URL) {

    private val file = File(url.path)

    /** Contents of the records, in order, as the last [write] built them. */
    private var records: List<ByteArray> = emptyList()

    /**
     * Writes the shp file of the geometries of [group] with [dimensions] values a coordinate
     * (2 or 3); [progress] gets 50 to 100.
     */
    fun write(group: DataGroupNode, dimensions: Int, progress: Dataset.ProgressCallback?) {
        val type = shapeType(group, dimensions)
        val count = group.geometryCount
        records = List(count) { i ->
            progress?.onProgress(50 + i * 50 / count)
            record(group.getGeometryN(i), type, dimensions)
        }
        val writer = LittleEndianWriter(BufferedOutputStream(FileOutputStream(file)))
        try {
            // file length in 16-bit words: header, then 8 bytes of header a record
            val length = 100 + records.sumOf { 8 + it.size }
            writeHeader(writer, length, type, group, dimensions)
            records.forEachIndexed { i, content ->
                writer.writeIntBigEndian(i + 1)
                writer.writeIntBigEndian(content.size / 2)
                writer.writeBytes(content, 0, content.size)
            }
        } finally {
            writer.close()
        }
        progress?.onProgress(100)
    }

    /**
     * Writes the index (shx) of the shp file the geometries of [group] make to [writer], then
     * closes it: the offset and the length of each record, in 16-bit words.
     */
    fun writeGeometries(group: DataGroupNode, writer: LittleEndianWriter, dimensions: Int) {
        val type = shapeType(group, dimensions)
        val contents = if (records.size == group.geometryCount) records
        else List(group.geometryCount) { record(group.getGeometryN(it), type, dimensions) }
        try {
            writeHeader(writer, 100 + 8 * contents.size, type, group, dimensions)
            var offset = 100
            contents.forEach {
                writer.writeIntBigEndian(offset / 2)
                writer.writeIntBigEndian(it.size / 2)
                offset += 8 + it.size
            }
        } finally {
            writer.close()
        }
    }

    private fun writeHeader(w: LittleEndianWriter, length: Int, type: Int, group: DataGroupNode, dimensions: Int) {
        w.writeIntBigEndian(FILE_CODE)
        repeat(5) { w.writeIntBigEndian(0) }
        w.writeIntBigEndian(length / 2)
        w.writeInt(VERSION)
        w.writeInt(type)
        val coords = group.coordinates()
        w.writeDouble(coords.minOfOrNull { it.x } ?: 0.0)
        w.writeDouble(coords.minOfOrNull { it.y } ?: 0.0)
        w.writeDouble(coords.maxOfOrNull { it.x } ?: 0.0)
        w.writeDouble(coords.maxOfOrNull { it.y } ?: 0.0)
        w.writeDouble(if (dimensions == 3) coords.minOfOrNull { z(it) } ?: 0.0 else 0.0)
        w.writeDouble(if (dimensions == 3) coords.maxOfOrNull { z(it) } ?: 0.0 else 0.0)
        // no measures
        w.writeDouble(0.0)
        w.writeDouble(0.0)
    }

    /** Content of the record of [g]: its shape type and data. */
    private fun record(g: Geometry, type: Int, dimensions: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val w = LittleEndianWriter(out)
        val coords = g.coordinates()
        if (coords.isEmpty() || type == TYPE_NULL) {
            w.writeInt(TYPE_NULL)
            w.flush()
            return out.toByteArray()
        }
        w.writeInt(type)
        when (type % 10) {
            TYPE_POINT -> {
                w.writeDouble(coords[0].x)
                w.writeDouble(coords[0].y)
                if (dimensions == 3) {
                    w.writeDouble(z(coords[0]))
                    w.writeDouble(0.0)
                }
            }
            else -> {
                val parts = parts(g)
                writeBox(w, coords)
                if (type % 10 != TYPE_MULTIPOINT % 10) {
                    w.writeInt(parts.size)
                }
                w.writeInt(coords.size)
                if (type % 10 != TYPE_MULTIPOINT % 10) {
                    var start = 0
                    parts.forEach {
                        w.writeInt(start)
                        start += it.size
                    }
                }
                parts.forEach { part ->
                    part.forEach {
                        w.writeDouble(it.x)
                        w.writeDouble(it.y)
                    }
                }
                if (dimensions == 3) {
                    w.writeDouble(coords.minOf { z(it) })
                    w.writeDouble(coords.maxOf { z(it) })
                    parts.forEach { part -> part.forEach { w.writeDouble(z(it)) } }
                    w.writeDouble(0.0)
                    w.writeDouble(0.0)
                    parts.forEach { part -> part.forEach { w.writeDouble(0.0) } }
                }
            }
        }
        w.flush()
        return out.toByteArray()
    }

    private fun writeBox(w: LittleEndianWriter, coords: Array<Coordinate>) {
        w.writeDouble(coords.minOf { it.x })
        w.writeDouble(coords.minOf { it.y })
        w.writeDouble(coords.maxOf { it.x })
        w.writeDouble(coords.maxOf { it.y })
    }

    companion object {

        const val FILE_CODE = 9994
        const val VERSION = 1000

        const val TYPE_NULL = 0
        const val TYPE_POINT = 1
        const val TYPE_POLYLINE = 3
        const val TYPE_POLYGON = 5
        const val TYPE_MULTIPOINT = 8

        /** Height written for a coordinate; 0 for one without. */
        private fun z(c: Coordinate): Double = if (c.z.isNaN()) 0.0 else c.z

        /**
         * Shape type of the geometries of [group]: that of the first one with coordinates (null
         * when none has any), plus 10 for three dimensions.
         */
        fun shapeType(group: DataGroupNode, dimensions: Int): Int {
            for (i in 0 until group.geometryCount) {
                val g = group.getGeometryN(i)
                if (g.coordinates().isEmpty()) {
                    continue
                }
                val type = when (g.geometryType()) {
                    Geometry.Type.POINT -> TYPE_POINT
                    Geometry.Type.MULTIPOINT -> TYPE_MULTIPOINT
                    Geometry.Type.LINESTRING, Geometry.Type.MULTILINESTRING -> TYPE_POLYLINE
                    Geometry.Type.POLYGON, Geometry.Type.MULTIPOLYGON -> TYPE_POLYGON
                    null -> continue
                }
                return if (dimensions == 3) type + 10 else type
            }
            return TYPE_NULL
        }

        /**
         * Parts of [g] as a shape record lists them: the points of a multipoint, the lines of a
         * line, each ring of each polygon.
         */
        private fun parts(g: Geometry): List<Array<Coordinate>> = when (g) {
            is GeometryContainer -> listOf(g.outerRing().coordinates()) +
                    (0 until g.innerRingCount()).map { g.innerRing(it).coordinates() }
            is LineStringGeometry -> listOf(g.coordinates())
            is Envelope -> listOf(g.coordinates())
            is GeometryGroup -> (0 until g.geometryCount).flatMap { parts(g.getGeometryN(it)) }
            else -> listOf(g.coordinates())
        }
    }
}
