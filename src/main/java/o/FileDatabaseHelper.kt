package o

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.Closeable
import java.io.File

/**
 * SQLite database kept in a file of its own (a map's tiles) rather than in the app's database
 * folder. A database that can't be opened is handed to [onOpenError] and read as `null`.
 */
abstract class FileDatabaseHelper(context: Context, private val file: File, version: Int) :
    SQLiteOpenHelper(context, file.absolutePath, null, version), Closeable {

    /** Path of the database file. */
    fun getPath(): String = file.absolutePath

    /** Called when the database can't be opened (nothing more by default). */
    open fun onOpenError(exc: Exception) {}

    override fun getReadableDatabase(): SQLiteDatabase? = try {
        super.getReadableDatabase()
    } catch (e: Exception) {
        onOpenError(e)
        null
    }

    override fun getWritableDatabase(): SQLiteDatabase? = try {
        super.getWritableDatabase()
    } catch (e: Exception) {
        onOpenError(e)
        null
    }
}
