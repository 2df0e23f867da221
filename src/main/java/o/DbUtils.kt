package o

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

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
    fun query(db: SQLiteDatabase, table: String, columns: Array<String>?, select: String?): Cursor =
        db.query(table, columns, select)
}
