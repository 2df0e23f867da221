/*
 * Imports items from a SHP or CSV file into a layer's table, and reads the coordinate dimension of
 * a layer's geometry column. importData first maps each trimmed, de-duplicated attribute alias to
 * its scheme index and renames attributes that clash with SQLite's built-in row id names. It then
 * loads items according to the file extension and hands them to ItemsWriter, where writeItems runs
 * only after prepare succeeds. getGeometryDimension queries geom_cols_ref_sys through the second
 * constructor database and falls back to 2.
 */
package o

import com.dradenia.locus.core.gis.R
import jsqlite.Stmt
import app.LayerDb
import app.Logger4

class DataImporter(private val store: SpatialiteDb, private val listener: app.SpatialiteDb) {

    companion object {
        /** Imports the points and tracks that another app sends (o/IntentHandler.java). */
        @JvmField
        val INSTANCE = IntentDataImport
    }

    /**
     * invalidRecords counts skipped CSV rows with bad coordinates, or the shapefile reader's
     * extraFields value.
     */
    data class ImportResult(val success: Boolean, val invalidRecords: Int = 0)


    @Throws(java.io.IOException::class, java.text.ParseException::class)
    fun importData(layer: LayerDb, fileName: String, progress: LayerImporter.Listener?,
            importAttrs: Boolean): ImportResult {
        Logger4.d("importData($layer, $fileName, $progress)")
        val db = layer.getScheme()!!

        progress?.setMessage(ResourceUtils.getString(R.string.loading))
        val start = System.currentTimeMillis()
        val attributes = HashMap<String, Int>()
        var invalid = 0
        // collect attrs
        for (attr in db.getAttributes(true, true, true, true)) {
            // check name for sure...
            val attrName = attr.getAlias().trim().toUniqueName { attributes.keys.contains(it) }
            attributes[attrName] = db.indexOfName(attr.getName())
        }

        // correct attrs names
        for (attr in db.getAttributes(true, true, true, true)) {
            val orig = attr.getName()
            // The match ignores case because SQLite treats these names as aliases of its implicit
            // row id, so "ROWID" becomes "rowid_01".
            var newName = when (orig.lowercase()) {
                "_rowid_" -> "_rowid_01"
                "oid" -> "oid_01"
                "rowid" -> "rowid_01"
                else -> orig
            }

            if (newName != attr.getName()) {
                // Keeps incrementing until no scheme column already has the new name.
                while (db.indexOfName(newName) >= 0) {
                    newName = Utils.incrementName(newName)
                }
                attr.setName(newName)
            }
        }

        // load items
        var list = ArrayList<GeoItem>()
        /**
         * With an extension other than shp or csv, no branch runs and the list stays empty.
         */
        val ext = FileUtils.getFileExtension(fileName).lowercase()
        if (ext == "shp") {
            // read data from SHP
            val reader = ShapefileLoader(fileName, layer.getEncoding(), true)
            // When attributes are not imported, an empty map is passed, so no alias is mapped to a
            // column.
            list = reader.load(db, if (importAttrs) attributes else HashMap(), importAttrs)
            if (list.size == 0) {
                ErrorLogger.showMessage(R.string.file_contains_no_items_to_import)
                return ImportResult(false)
            }
            invalid = reader.extraFields
        } else if (ext == "csv") {
            // read data from CSV
            val data = CsvReader.readRows(fileName, layer.getEncoding())
            val idsImport = HashMap<Int, Int>()
            // With no header, column 0 is read as longitude and column 1 as latitude, and there is
            // no elevation. The header names x, y and z, in any case, override these positions.
            var idLat = 1
            var idLon = 0
            var idElev = -1
            val caption = CsvReader.readHeader(data)
            if (caption != null) {
                // Drops the header row only when one was recognised, so it is not parsed as a
                // point.
                data.removeAt(0)
                for ((idx, name) in caption.withIndex()) {
                    val nameLo = name.lowercase()
                    when (nameLo) {
                        "x" -> { idLon = idx }

                        "y" -> { idLat = idx }

                        "z" -> { idElev = idx }

                        else -> {
                            val schemeIndex = db.indexOfName(name)
                            if (schemeIndex >= 0) {
                                // Maps a CSV column position to a scheme column index; header
                                // names that match no scheme column are ignored.
                                idsImport[idx] = schemeIndex
                            }
                        }
                    }
                }
            }

            for (row in data) {
                // check if it is right record
                if (row.size < 2 || row.size <= maxOf(idLon, idLat, idElev)) {
                    continue
                }

                // parse data
                val x = NumberParser.parseDoubleOrNaN(row[idLon])
                val y = NumberParser.parseDoubleOrNaN(row[idLat])
                val elev = if (idElev >= 0) {
                    NumberParser.parseDoubleOrNaN(row[idElev])
                } else {
                    Double.NaN
                }

                // Rows whose coordinates fail validation are counted and skipped rather than
                // imported.
                if (!JtsGeometryUtils.isValidCoordinate(x, y, true)) {
                    invalid++
                    continue
                }

                val point = MapContext(Coordinate(x, y, elev))
                val item = GeoItem()
                item.geometry = point
                for ((i, att) in idsImport) {
                    // Values are stored as the raw CSV strings under the scheme column's name.
                    item.setValue(db.getName(att), row[i])
                }
                list.add(item)
            }
        }

        Logger4.d("importData() - data loaded, count: ${list.size}, start write")

        // prepare data for insert
        progress?.setMessage(ResourceUtils.getString(R.string.importing))
        val importer = ItemsWriter(store, layer, db, list)

        val prepare = importer.prepare()
        /**
         * If preparation fails, the error is shown and nothing is written.
         */
        if (!prepare.isSuccess) {
            ErrorLogger.show(prepare.message)
            return ImportResult(false)
        }

        // import data
        importer.writeItems(layer.getId(), progress)
        Logger4.d("importData() - finished, " +
                "imported: ${list.size} after ${System.currentTimeMillis() - start}ms")
        return ImportResult(true, invalid)
    }

    /**
     * Get dimension of provided layer.
     */
    fun getGeometryDimension(layer: LayerDb): Int {
        val tableName = layer.getId()
        val db = layer.getScheme()!!
        val dbGeom = db.getName(db.getCurrentIndex())
        // names are bound as parameters, not inserted into the SQL text
        val sql = "SELECT coord_dimension FROM geom_cols_ref_sys WHERE Lower(f_table_name) = Lower(?)" +
                "   AND Lower(f_geometry_column) = Lower(?)"
        var stmt: Stmt? = null
        try {
            // The query goes through the second constructor database, not store.
            stmt = listener.prepare(sql)
            stmt.bind(1, tableName)
            stmt.bind(2, dbGeom)
            // If no row matches, the dimension defaults to 2.
            return if (stmt.step()) stmt.column_int(0)
            else 2

        } catch (e: Exception) {
            Logger4.w(e, "getGeometryDimension($tableName)")
        } finally {
            // The finally block closes the statement whether the query returns, finds nothing or
            // throws.
            if (stmt != null) {
                MapFactory.closeQuietly(stmt)
            }
        }
        // Reached only after an exception has been logged.
        return 2
    }
}
