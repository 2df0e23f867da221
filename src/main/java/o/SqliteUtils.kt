package o

import android.database.sqlite.SQLiteDatabase

/**
 * Questions about the tables of an SQLite database (a map's file, whose tables differ between
 * versions of its format).
 */
object SqliteUtils {

    /** The database has the table [table]; `false` without a database. */
    @JvmStatic
    fun hasTable(db: SQLiteDatabase?, table: String): Boolean {
        db ?: return false
        return try {
            db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table)).use {
                it.moveToFirst() && it.getInt(0) > 0
            }
        } catch (e: Exception) {
            false
        }
    }

    /** The table [table] of the database has the column [column]; `false` without such a table. */
    @JvmStatic
    fun hasColumn(db: SQLiteDatabase?, table: String, column: String): Boolean {
        db ?: return false
        return try {
            db.query(table, null, null, null, null, null, null, "0").use {
                it.getColumnIndex(column) != -1
            }
        } catch (e: Exception) {
            false
        }
    }
}
