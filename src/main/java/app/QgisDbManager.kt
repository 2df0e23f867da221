package app

import o.AttributeType
import o.DbConnection
import o.ProjectSource
import java.io.File

/**
 * Writer of the data of a QGIS export into its database: [dbFile], a copy of the project's
 * database (a SpatiaLite file with a table for each data layer). QGIS reads no dates stored as
 * milliseconds, so each date field of a layer gets its companion "qg__" column (the one the
 * project file lists) holding the date as ISO text.
 */
class QgisDbManager(private val dbFile: File, private val source: ProjectSource) {

    /** Adds and fills the companion columns of the date fields of each data layer. */
    @Throws(Exception::class)
    fun storeData() {
        val db = jsqlite.Database()
        db.open(dbFile.absolutePath, jsqlite.Constants.SQLITE_OPEN_READWRITE)
        try {
            val conn = DbConnection(db)
            source.layers().filterIsInstance<LayerDb>().forEach { layer ->
                val table = quote(layer.getId())
                val scheme = layer.getScheme() ?: return@forEach
                scheme.getAttributes(false)
                    .filter { it.getType() == AttributeType.DATE || it.getType() == AttributeType.DATE_ONLY }
                    .filter { !it.getName().startsWith("qg__") }
                    .forEach { field ->
                        val column = "qg__" + field.getName()
                        if (scheme.indexOfName(column) < 0) {
                            conn.exec("ALTER TABLE $table ADD COLUMN ${quote(column)} TEXT")
                        }
                        val format = if (field.getType() == AttributeType.DATE) "%Y-%m-%dT%H:%M:%S" else "%Y-%m-%d"
                        conn.execute("UPDATE $table SET ${quote(column)} = strftime(?, ${quote(field.getName())} / 1000, "
                                + "'unixepoch') WHERE ${quote(field.getName())} IS NOT NULL", format)
                    }
            }
        } finally {
            db.close()
        }
    }

    private companion object {
        fun quote(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""
    }
}
