package o

/**
 * Context element that accepts a duration given as a Long.
 */
interface DurationReceiver : ContextScope.Element {
    fun setDuration(duration: Long)
}
