package o

import java.io.File
import java.nio.charset.Charset

/**
 * Reads the features of the shapefile [fileName] for [DataImporter]: the geometries of its shp
 * ([ShapeFileReader], with heights) and the values of its dbf read in [charset] ([DbfReader],
 * [forceCharset]: even if the dbf names another one).
 */
class ShapefileReader(private val fileName: String, private val charset: Charset,
                      private val forceCharset: Boolean) {

    private var invalid = 0

    /**
     * The features of the file, in record order; with [importAttrs] each holds the values of the
     * dbf fields whose name is a key of [attributes] (an attribute label of [scheme], mapped to
     * its column). A record without a geometry is left out and counted ([invalidCount]).
     */
    fun readItems(scheme: LayerScheme, attributes: Map<String, Int>, importAttrs: Boolean): ArrayList<GeoItem> {
        invalid = 0
        val (shapes, _) = File(fileName).inputStream().use { ShapeFileReader(it).parse(CoordinateConverter(), 3) }
        val dbf = File(fileName.substringBeforeLast('.') + ".dbf")
        val reader = if (importAttrs && dbf.exists()) DbfReader(dbf.absolutePath, charset, forceCharset) else null
        val items = ArrayList<GeoItem>()
        try {
            for (i in 0 until shapes.geometryCount) {
                val geometry = shapes.getGeometryN(i)
                if (geometry.isEmpty()) {
                    invalid++
                    continue
                }
                val item = GeoItem(geometry = geometry)
                if (reader != null && i < reader.recordCount) {
                    val record = reader.readRecord(i)
                    for (f in 0 until reader.fieldCount) {
                        val column = attributes[reader.getFieldName(f)] ?: continue
                        item.setValue(scheme.getName(column), reader.parseValue(record, f))
                    }
                }
                items.add(item)
            }
        } finally {
            reader?.close()
        }
        return items
    }

    /** Records of the last [readItems] left out for want of a geometry. */
    fun invalidCount(): Int = invalid
}
