package o

import kotlin.jvm.internal.Ref

/**
 * Folder storages of the item types: 1 = points (the points database), 2 = tracks (the tracks
 * database). Each database file is opened once, on first use.
 */
object FolderRegistry {

    /** Item type of points. */
    const val TYPE_POINTS = 1

    /** Item type of tracks. */
    const val TYPE_TRACKS = 2

    /** Raised by the tracks database when its stored items need an upgrade after opening. */
    val tracksNeedUpgrade = Ref.BooleanRef()

    /** Raised by the points database when its stored items need an upgrade after opening. */
    val pointsSettings = DriverConfig.Settings()

    private val points: ItemStorage<Any> by lazy {
        ItemStorage(DatabaseMigration(pointsSettings,
            AppContext.get().getDatabasePath("waypoints.db").absolutePath), TYPE_POINTS)
    }

    private val tracks: ItemStorage<Any> by lazy {
        ItemStorage(DbSchemaCallback(tracksNeedUpgrade,
            AppContext.get().getDatabasePath("tracks.db").absolutePath), TYPE_TRACKS)
    }

    /**
     * Storage of folders for the item type: 2 gives the tracks storage, any other the points one.
     */
    @JvmStatic
    fun getInstance(type: Int): ItemStorage<*> = if (type == TYPE_TRACKS) tracks else points
}
