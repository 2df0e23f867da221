package o

import java.io.File
import jsqlite.Constants
import jsqlite.Database

/** Opens the databases of maps (SpatiaLite) and reads their properties. */
object DbFactory {

    /** This factory, as Java callers name it. */
    @JvmField
    val instance: DbFactory = this

    /** Opens [file] for reading. */
    fun open(file: File): DbHandle {
        val db = Database()
        db.open(file.absolutePath, Constants.SQLITE_OPEN_READONLY)
        return DbHandle(db, file)
    }

    /** Value of the property [key] in the database's "MetaData" table, `null` when it has none. */
    @JvmStatic
    fun getProperty(connection: DbConnection, key: String): String? =
        try {
            connection.queryValue("SELECT value FROM MetaData WHERE id = ?", key)?.toString()
        } catch (e: Exception) {
            null
        }
}
