package o

import android.database.sqlite.SQLiteDatabase

/**
 * The write a storage began and its caller ends: the storage opens a transaction before it writes
 * ([begin]); the caller keeps the write with [commit] or drops it with [rollback].
 */
object DbTransaction {

    private val pending = ThreadLocal<SQLiteDatabase?>()

    /**
     * Starts a transaction on [db] for the calling thread. A transaction still open on this
     * thread is rolled back first.
     */
    @JvmStatic
    fun begin(db: SQLiteDatabase) {
        rollback()
        db.beginTransaction()
        pending.set(db)
    }

    /**
     * Keeps the writes of the open transaction. Does nothing when none is open.
     */
    @JvmStatic
    fun commit() {
        val db = pending.get() ?: return
        pending.set(null)
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Drops the writes of the open transaction. Does nothing when none is open.
     */
    @JvmStatic
    fun rollback() {
        val db = pending.get() ?: return
        pending.set(null)
        db.endTransaction()
    }
}
