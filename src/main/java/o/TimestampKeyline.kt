package o

/**
 * Keyline which returns a timestamp
 */
interface TimestampKeyline : Keyline<Long> {

    /**
     * Timestamp value
     */
    val timestamp: Long
}
