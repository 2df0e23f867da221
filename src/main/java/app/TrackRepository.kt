package app

import o.TrackRecord
import o.FolderRegistry
import o.TrackDatabases
import o.TrackStore

/**
 * The tracks database as [TrackRecordingService] stores its recording in it.
 */
object TrackRepository {

    /** Store of the tracks, which also keeps the instances of the tracks being recorded. */
    fun getDao(): TrackStore = TrackDatabases.DATABASE.getRecorder()

    /** [track] is the recorded one: screens that look for its ID get this instance. */
    fun insertTrack(track: TrackRecord) {
        getDao().setActive(track, true)
    }

    /** Ends a transaction still open on the tracks database (none open: nothing happens). */
    fun endTransaction() {
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        if (db.inTransaction()) {
            db.endTransaction()
        }
    }
}
