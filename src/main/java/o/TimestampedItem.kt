package o

/**
 * Base class for timestamped types.
 */
abstract class TimestampedItem {

    val timestamp: Long

    /**
     * Set once at construction from wall-clock milliseconds.
     */
    init {
        timestamp = System.currentTimeMillis()
    }

    open fun describe(): String {
        return ""
    }

    companion object {
    }
}
