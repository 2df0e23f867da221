package o

import android.database.sqlite.SQLiteDatabase

/**
 * The points database (waypoints.db).
 */
object DatabaseProvider {

    @JvmStatic
    fun getDatabase(): SQLiteDatabase = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).openDatabase()

    /** Folders of the item type at [positionId]: 2 the tracks, any other the points. */
    fun getDatabaseAt(positionId: Int): WaypointDatabase<*> =
        if (positionId == FolderRegistry.TYPE_TRACKS) TrackDatabases.DATABASE else DataManager.getInstance()

    /** Groups of folders of the item type [type]: 2 the tracks, any other the points. */
    fun getStore(type: Int): FolderGroupStore = FolderGroupStore(FolderRegistry.getInstance(type))
}
