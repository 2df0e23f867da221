package o

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.UUID

/**
 * Static forms of the database helpers in DatabaseExtensions, as the schema and migration code
 * calls them.
 */
object DbUtils {

    @JvmStatic
    fun columnExists(db: SQLiteDatabase, table: String, column: String): Boolean =
        db.columnExists(table, column)

    @JvmStatic
    fun tableExists(db: SQLiteDatabase, table: String): Boolean = db.tableExists(table)

    /** Same as [tableExists]. */
    @JvmStatic
    fun hasTable(db: SQLiteDatabase, table: String): Boolean = tableExists(db, table)

    inline fun <R> transaction(db: SQLiteDatabase, block: (SQLiteDatabase) -> R): R =
        db.transaction(block)

    inline fun insert(db: SQLiteDatabase, table: String, block: ContentValues.() -> Unit): Long =
        db.insert(table, block)

    @JvmStatic
    fun update(db: SQLiteDatabase, table: String, values: ContentValues, where: String): Int =
        db.update(table, values, where)

    @JvmStatic
    fun query(db: SQLiteDatabase, table: String, columns: Array<String>? = null, selection: String?): Cursor =
        db.query(table, columns, selection)

    /** Inserts the values as a new row; the row ID, or -1 on failure. */
    @JvmStatic
    fun insert(db: SQLiteDatabase, table: String, values: ContentValues): Long =
        db.insert(table, null, values)

    /** Inserts a row with the values [block] puts; the row ID, or -1 on failure. */
    inline fun insertWith(db: SQLiteDatabase, table: String, block: (ContentValues) -> Unit): Long {
        val values = ContentValues()
        block(values)
        return db.insert(table, null, values)
    }

    @JvmStatic
    fun delete(db: SQLiteDatabase, table: String, where: String): Int = db.delete(table, where)

    @JvmStatic
    fun putUuid(values: ContentValues, key: String, uuid: UUID) = values.putUuid(key, uuid)

    @JvmStatic
    fun readUuid(c: Cursor, column: String): UUID = c.getUuid(column)

    fun readLong(c: Cursor, column: String): Long = c.getLong(column)

    fun readInt(c: Cursor, column: String): Int = c.getInt(column)

    fun readString(c: Cursor, column: String): String = c.getString(column)

    fun readBytes(c: Cursor, column: String): ByteArray? = c.getBlob(column)

    /** Closes the statement of a map database; a failure is only logged. */
    @JvmStatic
    fun closeStatement(stmt: jsqlite.Stmt?) {
        try {
            stmt?.close()
        } catch (e: jsqlite.Exception) {
            app.Logger4.e(e, "DbUtils", "closeStatement($stmt)")
        }
    }
}
