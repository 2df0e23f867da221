package o

import app.LayerDb
import java.io.File
import java.nio.charset.Charset

/**
 * Imports the rows of a CSV file into the table of a data layer. The first line names the
 * columns; with [isGeoFormat] the columns "lon"/"lat" (or "x"/"y") give each row a point.
 */
class LayerImporter(
        private val db: ProjectDb,
        private val layer: LayerDb,
        private val listener: Listener?,
        private val isGeoFormat: Boolean) {

    /** Told of the progress of an import: the layer's name, then the count of rows imported. */
    interface Listener {

        fun onIndex(newIndex: Int)

        fun onName(newName: String)
    }

    /** Outcome of an import: [isSuccess] and the number of rows imported. */
    class Result @JvmOverloads constructor(private val success: Boolean, private val count: Int,
                                           private val skipped: Int = 0) {

        fun isSuccess(): Boolean = success

        fun getCount(): Int = count

        /** Records of the file left out (no geometry, or not written). */
        fun getSkipped(): Int = skipped

        override fun toString(): String = "Result(success=$success, count=$count)"
    }

    fun importCsv(file: File, charset: Charset): Result {
        val lines = file.readLines(charset).filter { it.isNotBlank() }
        if (lines.isEmpty()) {
            return Result(false, 0)
        }
        val separator = if (lines[0].count { it == ';' } > lines[0].count { it == ',' }) ';' else ','
        val header = split(lines[0], separator)
        val lonIndex = header.indexOfFirst { it.equals("lon", true) || it.equals("x", true) }
        val latIndex = header.indexOfFirst { it.equals("lat", true) || it.equals("y", true) }
        val withPoints = isGeoFormat && lonIndex >= 0 && latIndex >= 0

        // table of the layer, its columns named as in the file
        val scheme = layer.getScheme() ?: LayerScheme().also { layer.setScheme(it) }
        scheme.setIdColumn(app.ReservedColumn.ID.name)
        for (name in header) {
            if (scheme.indexOf(name) < 0) {
                scheme.addAttribute(SchemeAttribute(name, name, AttributeType.STRING))
            }
        }
        if (withPoints && scheme.getGeometryType() == null) {
            scheme.setGeometryType(app.ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        }
        listener?.onName(layer.getTitle())
        db.refreshLayer(layer)

        var count = 0
        for (line in lines.drop(1)) {
            val cells = split(line, separator)
            val item = GeoItem()
            header.forEachIndexed { i, name -> item.setValue(name, cells.getOrNull(i)) }
            if (withPoints) {
                val lon = cells.getOrNull(lonIndex)?.toDoubleOrNull()
                val lat = cells.getOrNull(latIndex)?.toDoubleOrNull()
                if (lon != null && lat != null) {
                    item.geometry = MapContext(Coordinate(lon, lat))
                }
            }
            if (db.saveItem(layer, item)) {
                count++
                listener?.onIndex(count)
            }
        }
        return Result(true, count)
    }

    private fun split(line: String, separator: Char): List<String> {
        val cells = ArrayList<String>()
        val cell = StringBuilder()
        var quoted = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                c == '"' && quoted && i + 1 < line.length && line[i + 1] == '"' -> {
                    cell.append('"')
                    i++
                }
                c == '"' -> quoted = !quoted
                c == separator && !quoted -> {
                    cells.add(cell.toString().trim())
                    cell.setLength(0)
                }
                else -> cell.append(c)
            }
            i++
        }
        cells.add(cell.toString().trim())
        return cells
    }

    /**
     * Imports the features of the shapefile [file] (its geometries, and the values of its dbf
     * read in [charset]) into the table of the layer; the layer's scheme names the attributes
     * taken (as read by the import screen), columns of the dbf it lacks are left out.
     */
    fun importShp(file: File, charset: Charset): Result {
        val scheme = layer.getScheme() ?: return Result(false, 0)
        listener?.onName(layer.getTitle())
        db.refreshLayer(layer)

        val (shapes, _) = file.inputStream().use { ShapeFileReader(it).parse(CoordinateConverter(), 3) }
        val dbf = File(file.path.substringBeforeLast('.') + ".dbf")
        val reader = if (dbf.exists()) DbfReader(dbf.absolutePath, charset, true) else null
        var count = 0
        var skipped = 0
        try {
            for (i in 0 until shapes.geometryCount) {
                val item = GeoItem()
                if (reader != null && i < reader.recordCount) {
                    val record = reader.readRecord(i)
                    for (f in 0 until reader.fieldCount) {
                        val name = reader.getFieldName(f)
                        if (scheme.indexOf(name) >= 0) {
                            item.setValue(name, reader.parseValue(record, f))
                        }
                    }
                }
                val geometry = shapes.getGeometryN(i)
                if (geometry.isEmpty()) {
                    skipped++
                    continue
                }
                item.geometry = geometry
                if (db.saveItem(layer, item)) {
                    count++
                    listener?.onIndex(count)
                } else {
                    skipped++
                }
            }
        } finally {
            reader?.close()
        }
        return Result(true, count, skipped)
    }
}
