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

    /** The item as an NMEA sentence; empty for items that have none. */
    open fun toSentence(): String {
        return ""
    }

    companion object {
    }
}
