package o

/**
 * Finds stored points by their ID.
 */
object RecordFinder {

    /** @return the stored point with [uid], or null */
    @JvmStatic
    fun find(uid: Long): ProfileRecord? =
        RecordStore.get(DatabaseProvider.getDatabase(), uid) as ProfileRecord?
}
