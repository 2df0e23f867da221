package o

/**
 * Wall clock in epoch milliseconds.
 */
object WallClock {
    /**
     * Reads the system clock on each call, so values jump if the device time changes.
     */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
