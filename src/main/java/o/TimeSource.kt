package o

/**
 * Source of the current wall-clock time.
 */
object TimeSource {
    /**
     * Defaults to the system wall clock, which can jump when the device time changes.
     */
    private var clock: () -> Long = System::currentTimeMillis

    /**
     * Returns current time in milliseconds since epoch.
     */
    fun now(): Long = clock()
}
