/*
 * Coroutine context element that accepts a duration value through setDuration.
 */
package o

interface DurationReceiver : kotlin.coroutines.CoroutineContext.Element {
    fun setDuration(duration: Long)
}
