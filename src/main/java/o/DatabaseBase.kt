package o

/** Database of a map, read through the [connection] of its open [DbHandle]. */
abstract class DatabaseBase(handle: DbHandle) {

    private val connection = DbConnection(handle.database)

    /** Connection to the database. */
    fun connection(): DbConnection = connection
}
