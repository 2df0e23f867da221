package o

import android.database.sqlite.SQLiteDatabase

/**
 * The points database (waypoints.db).
 */
object DatabaseProvider {

    @JvmStatic
    fun getDatabase(): SQLiteDatabase = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).openDatabase()
}
