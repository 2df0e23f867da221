package o

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.concurrent.TimeUnit

internal object SupportedControlLines : RoomDatabase.Callback() {

    /** How long finished work is kept before it may be deleted: one day. */
    private val PRUNE_THRESHOLD_MILLIS = TimeUnit.DAYS.toMillis(1)

    /**
     * Returns a query that deletes work specs in states 2, 3 or 5 whose minimum
     * retention time has passed and on which no work outside these states depends.
     *
     * @return a valid SQL query.
     */
    private fun buildQuery(): String {
        // A spec is deleted only when no work outside states 2, 3 and 5 still depends on it, so
        // pending dependents keep their prerequisites.
        return "DELETE FROM workspec " +
                "WHERE state IN (2, 3, 5) " +
                "AND (last_enqueue_time + minimum_retention_duration) < " + cutoffTime() +
                " AND (SELECT COUNT(*)=0 FROM dependency WHERE " +
                "    prerequisite_id=id AND " +
                "    work_spec_id NOT IN " +
                "        (SELECT id FROM workspec WHERE state IN (2, 3, 5)))"
    }

    fun cutoffTime(): Long {
        // Cutoff is now minus the retention window; e.g. now 10000 with a window of 3000 gives
        // 7000.
        return System.currentTimeMillis() - PRUNE_THRESHOLD_MILLIS
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
        db.beginTransaction()
        try {
            // Detect jobs that we can delete from the database.
            db.execSQL(buildQuery())
            db.setTransactionSuccessful()
        } finally {
            // Runs whether or not the delete succeeds.
            db.endTransaction()
        }
    }
}
