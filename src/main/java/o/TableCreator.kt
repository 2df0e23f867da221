package o

import app.LayerDb
import app.ReservedColumn
import app.SpatialiteUtils

/**
 * Creates the table of a layer in a project database ([SpatialiteDb.addTable]): the table with
 * its key and attribute columns, the registered geometry column, the columns the layer gained
 * since, and the spatial index.
 */
class TableCreator(private val database: app.SpatialiteDb, private val layer: LayerDb) {

    private lateinit var scheme: LayerScheme

    /** False when the layer has no scheme; a scheme without key column gets the reserved one. */
    fun prepare(): Boolean {
        scheme = layer.getScheme() ?: return false
        if (scheme.getIdColumnIndex() < 0) {
            scheme.setIdColumn(ReservedColumn.ID.name)
        }
        return true
    }

    fun createTable() {
        val geometryIndex = scheme.getCurrentIndex()
        val columns = StringBuilder(quote(scheme.getIdColumn())).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
        for (i in 0 until scheme.size()) {
            if (i == scheme.getIdColumnIndex() || i == geometryIndex) continue
            columns.append(", ").append(quote(scheme.getName(i))).append(' ').append(scheme.getType(i).sqlType)
        }
        database.exec("CREATE TABLE ${quote(layer.getId())} ($columns)")
        val type = scheme.getGeometryType() ?: Geometry.Type.POINT
        val st = database.prepare("SELECT AddGeometryColumn(?, ?, ?, ?, 'XY')")
        try {
            DbConnection.bindAll(st, layer.getId(), geometryName(), scheme.getCrsId(), type.name)
            st.step()
        } finally {
            MapFactory.closeQuietly(st)
        }
    }

    /** Adds the columns of the scheme that the table lacks. */
    fun updateColumns() {
        val existing = SpatialiteUtils.parseColumns(database.getTableCreateQuery(layer.getId()) ?: return)
        for (attr in scheme.getAttributes(true, true, true, true)) {
            if (attr.getType() != AttributeType.GEOMETRY && existing.none { it.first.equals(attr.getName(), true) }) {
                database.exec("ALTER TABLE ${quote(layer.getId())} ADD COLUMN ${quote(attr.getName())} ${attr.getType().sqlType}")
            }
        }
    }

    fun createSpatialIndex(geometryColumn: String?) {
        database.createSpatialIndex(layer.getId(), geometryColumn ?: geometryName())
    }

    private fun geometryName(): String =
            if (scheme.getCurrentIndex() >= 0) scheme.getCurrentName() else ReservedColumn.GEOMETRY.name

    private fun quote(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""
}
