package o

/** Database of a map, read through the [connection] of its open [DbHandle]. */
abstract class DatabaseBase(private val handle: DbHandle) {

    private val connection = DbConnection(handle.database)

    /** Connection to the database. */
    fun connection(): DbConnection = connection

    /** The open database file. */
    fun getDatabase(): DbHandle = handle
}
