package o

import app.ImportCache
import app.ReservedColumn
import java.io.File
import java.nio.charset.Charset

/**
 * Reads the scheme of the shapefile [path] for [LayerScheme.load]: its dbf fields as attributes
 * (read in [charset], [forceCharset]: even if the dbf names another one) and its geometry type.
 * A field of a type no attribute type stands for is read as text and counted as invalid.
 */
class ShapefileSchemeReader(private val path: String, private val charset: Charset, private val forceCharset: Boolean) {

    private var invalidAttributeCount = 0

    fun getInvalidAttributeCount(): Int = invalidAttributeCount

    /** The scheme, null when the file is no point, line or polygon shapefile. */
    fun readScheme(): LayerScheme? {
        val base = path.substringBeforeLast('.')
        val shapeType = File(path).inputStream().use { input ->
            val header = ByteArray(100)
            if (input.read(header) < 100) return null
            java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(32)
        }
        val type = when (shapeType % 10) {
            1 -> GeometryType.POINT
            8 -> GeometryType.MULTIPOINT
            3 -> GeometryType.MULTILINESTRING
            5 -> GeometryType.MULTIPOLYGON
            else -> return null
        }
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        val dbf = File("$base.dbf")
        if (dbf.exists()) {
            val reader = DbfReader(dbf.absolutePath, charset, forceCharset)
            try {
                for (i in 0 until reader.getFieldCount()) {
                    val name = reader.getFieldName(i)
                    if (name.equals(ReservedColumn.GEOMETRY.name, true) || scheme.indexOfName(name) >= 0) {
                        continue
                    }
                    val attrType = try {
                        AttributeType.valueOf(reader.getFieldType(i))
                    } catch (e: IllegalArgumentException) {
                        invalidAttributeCount++
                        AttributeType.STRING
                    }
                    scheme.addAttribute(SchemeAttribute(name, name, attrType))
                }
            } finally {
                reader.close()
            }
        }
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, type)
        scheme.setFileName(path)
        scheme.setName(File(path).nameWithoutExtension)
        ImportCache.instance().put(path, scheme)
        return scheme
    }
}
