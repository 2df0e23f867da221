package o

/**
 * Last location written by the application.
 */
object LocationStore {

    /** Last written location, `null` before the first. */
    @Volatile
    var last: Location2? = null
        private set

    /** Write the location. */
    fun write(location: Location2) {
        last = location
    }
}
