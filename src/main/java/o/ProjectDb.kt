package o

import app.CsvSchemaLoader
import app.LayerDb
import app.Logger4
import app.ReservedColumn
import app.Table
import app.TableSource
import java.io.File

/**
 * Database of a project (a SpatiaLite file): one table for each data layer, its geometries
 * registered in "geometry_columns", the coordinate systems in "spatial_ref_sys", and the values
 * of computed attributes set for whole layers in "lg_attribute_values".
 */
class ProjectDb(private val file: File) : TableSource.DataProvider {

    private var database: jsqlite.Database? = null

    /** Connection of the open database. */
    @JvmField
    var connection: DbConnection? = null

    fun getFile(): File = file

    fun isOpen(): Boolean = database != null

    /** Opens the database file, creating it when it does not exist. */
    fun open(): Boolean {
        if (isOpen()) {
            return true
        }
        return try {
            FileUtils2.prepareFile(file)
            val db = jsqlite.Database()
            db.open(file.absolutePath, jsqlite.Constants.SQLITE_OPEN_READWRITE
                    or jsqlite.Constants.SQLITE_OPEN_CREATE)
            database = db
            val conn = DbConnection(db)
            connection = conn
            conn.exec("CREATE TABLE IF NOT EXISTS $TABLE_VALUES (layer TEXT NOT NULL, "
                    + "key TEXT NOT NULL, value TEXT, PRIMARY KEY (layer, key))")
            true
        } catch (e: Exception) {
            Logger4.e(e, "open(), $file")
            close()
            false
        }
    }

    fun close() {
        try {
            database?.close()
        } catch (e: Exception) {
            Logger4.e(e, "close(), $file")
        }
        database = null
        connection = null
    }

    private fun conn(): DbConnection = connection ?: throw IllegalStateException("database $file is not open")

    /* TABLES */

    /** Names of the layer tables (tables with a registered geometry column), in creation order. */
    fun getTables(): MutableList<String> {
        val result = ArrayList<String>()
        val st = conn().prepare("SELECT name FROM sqlite_master WHERE type = 'table' AND Lower(name) IN "
                + "(SELECT Lower(f_table_name) FROM geometry_columns) ORDER BY rowid")
        try {
            while (st.step()) {
                result.add(st.column_string(0))
            }
        } finally {
            st.close()
        }
        return result
    }

    fun hasTable(name: String): Boolean = conn().queryValue(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND Lower(name) = Lower(?)", name) != null

    /** Drops the layer table [name] with its registration and values; [idColumn] is its key. */
    fun deleteTable(name: String, idColumn: String): Boolean {
        return try {
            conn().exec("DROP TABLE IF EXISTS ${quote(name)}")
            conn().execute("DELETE FROM geometry_columns WHERE Lower(f_table_name) = Lower(?)", name)
            conn().execute("DELETE FROM $TABLE_VALUES WHERE layer = ?", name)
            Logger4.d("deleteTable($name), key column $idColumn")
            true
        } catch (e: Exception) {
            Logger4.e(e, "deleteTable($name, $idColumn)")
            false
        }
    }

    fun addColumn(table: String, column: String, type: AttributeType): Boolean {
        return try {
            conn().exec("ALTER TABLE ${quote(table)} ADD COLUMN ${quote(column)} ${type.sqlType}")
            true
        } catch (e: Exception) {
            Logger4.e(e, "addColumn($table, $column, $type)")
            false
        }
    }

    /** Adds the column [column] of [type] to [table]; its values computed by [calculation] are set by the layer. */
    fun addRow(table: String, column: String, type: AttributeType, calculation: String?): Boolean =
            addColumn(table, column, type)

    /** A deleted attribute keeps its column in [table], so the column stands as it was. */
    fun restoreRow(table: String, column: String, calculation: String?) = Unit

    fun deleteColumn(table: String, column: String): Boolean {
        return try {
            conn().exec("ALTER TABLE ${quote(table)} DROP COLUMN ${quote(column)}")
            true
        } catch (e: Exception) {
            Logger4.e(e, "deleteColumn($table, $column)")
            false
        }
    }

    /**
     * Scheme of the table [name] as the database has it: its columns, the primary key as the id
     * column and the registered geometry column with its type and SRID. Null when there is no
     * such table.
     */
    fun readScheme(name: String): LayerScheme? {
        if (!hasTable(name)) {
            return null
        }
        val scheme = LayerScheme()
        var geometryColumn: String? = null
        var geometryType: GeometryType? = null
        val geo = conn().prepare("SELECT f_geometry_column, geometry_type, srid FROM geometry_columns "
                + "WHERE Lower(f_table_name) = Lower(?)")
        try {
            geo.bind(1, name)
            if (geo.step()) {
                geometryColumn = geo.column_string(0)
                geometryType = geometryTypeOf(geo.column_int(1))
                scheme.setCrsId(geo.column_int(2))
            }
        } finally {
            geo.close()
        }
        var idColumn: String? = null
        val st = conn().prepare("SELECT name, type, pk FROM pragma_table_info(?)")
        try {
            st.bind(1, name)
            while (st.step()) {
                val column = st.column_string(0)
                val sqlType = st.column_string(1)
                if (st.column_int(2) > 0 && idColumn == null) {
                    idColumn = column
                }
                if (column.equals(geometryColumn, true)) {
                    scheme.addGeometry(column, geometryType)
                } else {
                    scheme.addAttribute(SchemeAttribute(column, column, AttributeType.fromSqlType(sqlType)))
                }
            }
        } finally {
            st.close()
        }
        idColumn?.let { scheme.setIdColumn(it) }
        return scheme
    }

    /**
     * Makes the table of [layer] match its scheme: creates it (with its geometry column) when
     * the database has none, else adds the columns it lacks.
     */
    fun refreshLayer(layer: LayerDb) {
        val scheme = layer.getScheme() ?: return
        val table = layer.getId()
        if (scheme.getIdColumnIndex() < 0) {
            scheme.setIdColumn(ReservedColumn.ID.name)
        }
        val geometryIndex = scheme.getCurrentIndex()
        if (!hasTable(table)) {
            val columns = StringBuilder()
            columns.append(quote(scheme.getIdColumn())).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
            for (i in 0 until scheme.size()) {
                if (i == scheme.getIdColumnIndex() || i == geometryIndex) continue
                val attr = scheme.getAttribute(i)
                columns.append(", ").append(quote(attr.getName())).append(' ').append(attr.getType().sqlType)
            }
            conn().exec("CREATE TABLE ${quote(table)} ($columns)")
            registerCrsId(scheme.getCrsId())
            val type = scheme.getGeometryType() ?: GeometryType.POINT
            val geometryName = if (geometryIndex >= 0) scheme.getCurrentName() else ReservedColumn.GEOMETRY.name
            conn().exec("SELECT AddGeometryColumn(${literal(table)}, ${literal(geometryName)}, "
                    + "${scheme.getCrsId()}, ${literal(type.name)}, 'XY')")
            conn().exec("SELECT CreateSpatialIndex(${literal(table)}, ${literal(geometryName)})")
            return
        }
        val existing = readScheme(table) ?: return
        for (attr in scheme.getAttributes(true, true, true, true)) {
            if (existing.indexOfName(attr.getName()) < 0 && attr.getType() != AttributeType.GEOMETRY) {
                addColumn(table, attr.getName(), attr.getType())
            }
        }
    }

    /* COORDINATE SYSTEMS */

    /** Adds [crs] to "spatial_ref_sys"; an existing entry is replaced only with [force]. */
    fun registerCrs(crs: CrsEntity, force: Boolean) {
        conn().execute("INSERT OR ${if (force) "REPLACE" else "IGNORE"} INTO spatial_ref_sys "
                + "(srid, auth_name, auth_srid, ref_sys_name, proj4text, srtext) VALUES (?, ?, ?, ?, ?, ?)",
                crs.srid, crs.authName ?: "", crs.authSrid ?: crs.srid, crs.title ?: "Unknown",
                crs.proj4text ?: "", crs.srText ?: "Undefined")
    }

    /** Makes sure "spatial_ref_sys" names [srid] (known systems are registered by [registerCrs]). */
    private fun registerCrsId(srid: Int) {
        val crs = CrsHelper.getManager().findById(srid)
        if (crs != null) {
            registerCrs(crs, false)
        } else if (srid == LayerScheme.DEFAULT_CRS) {
            conn().execute("INSERT OR IGNORE INTO spatial_ref_sys (srid, auth_name, auth_srid, "
                    + "ref_sys_name, proj4text, srtext) VALUES (?, 'epsg', ?, 'WGS 84', "
                    + "'+proj=longlat +datum=WGS84 +no_defs', 'Undefined')", srid, srid)
        }
    }

    /* ATTRIBUTE VALUES OF A LAYER */

    fun setAttributeValue(layerId: String, key: String, value: String?) {
        conn().execute("INSERT OR REPLACE INTO $TABLE_VALUES (layer, key, value) VALUES (?, ?, ?)",
                layerId, key, value)
    }

    fun getAttributeValue(layerId: String, key: String): String? =
            conn().queryValue("SELECT value FROM $TABLE_VALUES WHERE layer = ? AND key = ?", layerId, key)
                    ?.toString()

    /**
     * Value of the computed attribute [attr] for [item] of [layer]: measured from the item's
     * geometry for the measured types, otherwise the value set for the layer, else the
     * attribute's default.
     */
    fun calculateAttributeValue(attr: ComputedAttribute, item: GeoItem?, layer: LayerDb): String {
        val geometry = item?.geometry
        val measured: Double? = when (attr.getType()) {
            AttributeType.LENGTH -> geometry?.length()
            AttributeType.AREA -> geometry?.area()
            AttributeType.COORDINATE_X -> geometry?.coordinates()?.firstOrNull()?.x
            AttributeType.COORDINATE_Y -> geometry?.coordinates()?.firstOrNull()?.y
            AttributeType.COORDINATE_Z -> geometry?.coordinates()?.firstOrNull()?.z?.takeIf { !it.isNaN() }
            else -> null
        }
        if (measured != null) {
            return measured.toString()
        }
        return getAttributeValue(layer.getId(), attr.getKey()) ?: attr.getDefaultValue()
    }

    /* FEATURES */

    /**
     * Imports the SHP or CSV file [sourceFile] into the table of [layer] ([DataImporter]; with
     * [importAttrs] the values of a shapefile's attributes too). A layer without a scheme gets
     * the one of the file: a shapefile's fields and geometry, a CSV file's columns with points.
     */
    fun importFile(layer: LayerDb, sourceFile: String, listener: LayerImporter.Listener?,
                   importAttrs: Boolean): LayerImporter.Result {
        val file = File(sourceFile)
        val ext = FileUtils2.getExtension(sourceFile)
        if (!(ext.equals("shp", true) || ext.equals("csv", true)) || !file.exists()) {
            Logger4.w("importFile($sourceFile), only existing SHP and CSV files are imported")
            return LayerImporter.Result(false, 0)
        }
        if (layer.getScheme() == null) {
            layer.setScheme(if (ext.equals("shp", true)) {
                ShapefileLoader.charsetFor(sourceFile)?.let { layer.setEncoding(it) }
                LayerScheme.load(sourceFile, layer.getEncoding(), true) ?: return LayerImporter.Result(false, 0)
            } else {
                LayerScheme().also {
                    CsvSchemaLoader.load(it, sourceFile)
                    it.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
                }
            })
        }
        listener?.onName(layer.getTitle())
        val before = if (hasTable(layer.getId())) countItems(layer) else 0
        val result = DataImporter(this, conn()).importData(layer, sourceFile, listener, importAttrs)
        if (!result.success) {
            return LayerImporter.Result(false, 0)
        }
        return LayerImporter.Result(true, countItems(layer) - before, result.invalidRecords)
    }

    /** Number of features of [layer]; with [bbox] only those whose box meets it. */
    fun countItems(layer: LayerDb, bbox: GeoBounds?): Int {
        val scheme = layer.getScheme() ?: return 0
        val where = if (bbox != null && scheme.getCurrentIndex() >= 0)
            " WHERE MbrIntersects(${quote(scheme.getCurrentName())}, BuildMbr(?, ?, ?, ?))" else ""
        val args: Array<Any?> = if (where.isEmpty()) arrayOf() else
            arrayOf(bbox!!.minLon, bbox.minLat, bbox.maxLon, bbox.maxLat)
        return (conn().queryValue("SELECT COUNT(*) FROM ${quote(layer.getId())}$where", *args) as? Number)
                ?.toInt() ?: 0
    }

    override fun countItems(layer: LayerDb): Int = countItems(layer, null)

    /**
     * Adds to [matchInfo] the ids of the features of [layer] whose box meets [bbox]; with
     * [geometryTypeLine] only for a line layer.
     */
    fun findItemsInBox(layer: LayerDb, bbox: GeoBounds, matchInfo: MatchInfo, geometryTypeLine: Boolean) {
        val scheme = layer.getScheme() ?: return
        if (scheme.getCurrentIndex() < 0) {
            return
        }
        val type = scheme.getGeometryType()
        val isLine = type == GeometryType.LINESTRING || type == GeometryType.MULTILINESTRING
        if (geometryTypeLine && !isLine) {
            return
        }
        val st = conn().prepare("SELECT ${quote(scheme.getIdColumn())} FROM ${quote(layer.getId())} "
                + "WHERE MbrIntersects(${quote(scheme.getCurrentName())}, BuildMbr(?, ?, ?, ?))")
        try {
            DbConnection.bindAll(st, bbox.minLon, bbox.minLat, bbox.maxLon, bbox.maxLat)
            while (st.step()) {
                matchInfo.add(st.column_long(0))
            }
        } finally {
            st.close()
        }
    }

    /** Adds to [matchInfo] those of [ids] that are features of [layer]. */
    fun findItemsById(layer: LayerDb, ids: IdList, matchInfo: MatchInfo) {
        val scheme = layer.getScheme() ?: return
        val st = conn().prepare("SELECT ${quote(scheme.getIdColumn())} FROM ${quote(layer.getId())} "
                + "WHERE ${quote(scheme.getIdColumn())} = ?")
        try {
            for (id in ids.toLongArray()) {
                st.reset()
                st.bind(1, id)
                if (st.step()) {
                    matchInfo.add(st.column_long(0))
                }
            }
        } finally {
            st.close()
        }
    }

    /** Reads the feature [id] of [layer], null when there is none. */
    fun loadItem(layer: LayerDb, id: Long): GeoItem? {
        val scheme = layer.getScheme() ?: return null
        val columns = scheme.getAttributes(true, true, true, true)
        val select = columns.joinToString(", ") {
            if (it.getType() == AttributeType.GEOMETRY) "AsBinary(${quote(it.getName())})" else quote(it.getName())
        }
        val st = conn().prepare("SELECT $select FROM ${quote(layer.getId())} WHERE ${quote(scheme.getIdColumn())} = ?")
        try {
            st.bind(1, id)
            if (!st.step()) {
                return null
            }
            val item = GeoItem(id)
            columns.forEachIndexed { i, attr ->
                if (attr.getType() == AttributeType.GEOMETRY) {
                    item.geometry = st.column_bytes(i)?.let { Geometry.fromWkb(it) }
                } else if (i != scheme.getIdColumnIndex()) {
                    item.setValue(attr.getName(), st.column(i))
                }
            }
            return item
        } finally {
            st.close()
        }
    }

    /**
     * Stores [item] in the table of [layer]: a new row when its id is negative (the id is then
     * set), else the row of its id. Values of columns the scheme does not know are left out.
     */
    fun saveItem(layer: LayerDb, item: GeoItem): Boolean {
        val scheme = layer.getScheme() ?: return false
        return try {
            val names = ArrayList<String>()
            val params = ArrayList<String>()
            val args = ArrayList<Any?>()
            for ((column, value) in item.getValues()) {
                val index = scheme.indexOfName(column)
                if (index < 0 || index == scheme.getIdColumnIndex() || index == scheme.getCurrentIndex()) {
                    continue
                }
                names.add(quote(scheme.getName(index)))
                params.add("?")
                args.add(value)
            }
            if (scheme.getCurrentIndex() >= 0) {
                names.add(quote(scheme.getCurrentName()))
                params.add("GeomFromWKB(?, ${scheme.getCrsId()})")
                args.add(item.geometry?.toWkb())
            }
            val table = quote(layer.getId())
            if (item.id < 0) {
                val sql = if (names.isEmpty()) "INSERT INTO $table DEFAULT VALUES"
                else "INSERT INTO $table (${names.joinToString(", ")}) VALUES (${params.joinToString(", ")})"
                conn().execute(sql, *args.toTypedArray())
                item.id = conn().lastInsertRowId()
            } else if (names.isNotEmpty()) {
                val sets = names.indices.joinToString(", ") { "${names[it]} = ${params[it]}" }
                args.add(item.id)
                conn().execute("UPDATE $table SET $sets WHERE ${quote(scheme.getIdColumn())} = ?",
                        *args.toTypedArray())
            }
            true
        } catch (e: Exception) {
            Logger4.e(e, "saveItem(${layer.getId()}, $item)")
            false
        }
    }

    /** Adds an empty feature to [layer]; its id, -1 when it could not be added. */
    fun insertRecord(layer: LayerDb): Long {
        val item = GeoItem()
        return if (saveItem(layer, item)) item.id else -1L
    }

    fun deleteItem(table: String, id: Long) {
        val layerScheme = readScheme(table) ?: return
        conn().execute("DELETE FROM ${quote(table)} WHERE ${quote(layerScheme.getIdColumn())} = ?", id)
    }

    /** Corners (south-west, north-east) of the box of all features of [layer], null when it has none. */
    fun getBounds(layer: LayerDb): Array<Location2>? {
        val scheme = layer.getScheme() ?: return null
        if (scheme.getCurrentIndex() < 0) {
            return null
        }
        val g = quote(scheme.getCurrentName())
        val st = conn().prepare("SELECT Min(MbrMinX($g)), Min(MbrMinY($g)), Max(MbrMaxX($g)), "
                + "Max(MbrMaxY($g)) FROM ${quote(layer.getId())}")
        try {
            if (!st.step() || st.column(0) == null) {
                return null
            }
            return arrayOf(Location2(st.column_double(1), st.column_double(0)),
                    Location2(st.column_double(3), st.column_double(2)))
        } finally {
            st.close()
        }
    }

    /**
     * Values stored in the column [column] of [layer]'s table, each once and sorted: the entries
     * of an enumeration attribute.
     */
    fun getEnumerations(layer: LayerDb, column: String): List<EnumerationEntry> {
        val result = ArrayList<EnumerationEntry>()
        val st = conn().prepare("SELECT DISTINCT ${quote(column)} FROM ${quote(layer.getId())} WHERE "
                + "${quote(column)} IS NOT NULL AND ${quote(column)} <> '' ORDER BY 1")
        try {
            while (st.step()) {
                result.add(EnumerationEntry(st.column_string(0)))
            }
        } finally {
            st.close()
        }
        return result
    }

    /** Highest stored value of each of [fields] in [layer]. */
    override fun queryValues(layer: LayerDb, fields: List<SchemeAttribute>): Table? {
        return try {
            Table(fields.map {
                conn().queryValue("SELECT Max(${quote(it.getName())}) FROM ${quote(layer.getId())}")
            })
        } catch (e: Exception) {
            Logger4.e(e, "queryValues(${layer.getId()}, $fields)")
            null
        }
    }

    override fun toString(): String = "ProjectDb($file, open=${isOpen()})"

    companion object {

        /** Table of the values of computed attributes set for whole layers. */
        private const val TABLE_VALUES = "lg_attribute_values"

        private fun quote(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""

        private fun literal(value: String): String = "'" + value.replace("'", "''") + "'"

        /** Geometry type of a code of "geometry_columns" (XY, XYZ, XYM and XYZM codes). */
        private fun geometryTypeOf(code: Int): GeometryType? = when (code % 1000) {
            1 -> GeometryType.POINT
            2 -> GeometryType.LINESTRING
            3 -> GeometryType.POLYGON
            4 -> GeometryType.MULTIPOINT
            5 -> GeometryType.MULTILINESTRING
            6 -> GeometryType.MULTIPOLYGON
            else -> null
        }
    }
}
