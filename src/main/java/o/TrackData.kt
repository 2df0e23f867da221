package o

/**
 * Counts of the stored tracks (the tracks database): of a folder ([folders]), all of them
 * ([bucket]) and those changed since a time ([timing]).
 */
class TrackData private constructor() {

    /** Tracks of the folders. */
    class Folders {
        /** Number of tracks in the folder [folderId]. */
        fun count(folderId: Long): Int = TrackDatabases.DATABASE.getItemIds(folderId).size
    }

    /** All stored tracks. */
    class Bucket {
        /** Number of stored tracks, at most [limit]. */
        fun compute(limit: Int): Int = minOf(limit, count("SELECT count(*) FROM tracks", emptyArray()))
    }

    /** Stored tracks by the time they were last changed. */
    class Timing {
        /** Number of stored tracks changed at or after [since] (ms). */
        fun compute(since: Long): Int =
            count("SELECT count(*) FROM tracks WHERE time_updated >= ?", arrayOf(since.toString()))
    }

    fun folders(): Folders = Folders()

    fun bucket(): Bucket = Bucket()

    fun timing(): Timing = Timing()

    companion object {

        private val instance = TrackData()

        fun get(): TrackData = instance

        private fun count(sql: String, args: Array<String>): Int =
            FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
                .rawQuery(sql, args).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }
}
