package o

import androidx.compose.runtime.MonotonicFrameClock
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Suspends until the next frame of the [MonotonicFrameClock] in the current coroutine context and
 * returns the result of [onFrame], which receives the frame time in nanoseconds.
 *
 * @see withFrameMillis
 */
suspend fun <R> withFrameNanos(
    onFrame: (frameTimeNanos: Long) -> R
): R = frameClockOf(coroutineContext).withFrameNanos(onFrame)

/**
 * Like [withFrameNanos], but [onFrame] receives the frame time in milliseconds.
 *
 * @see withFrameNanos
 */
suspend inline fun <R> withFrameMillis(
    noinline onFrame: (frameTimeMillis: Long) -> R
): R = frameClockOf(coroutineContext).withFrameNanos { frameTimeNanos -> onFrame(frameTimeNanos / 1_000_000L) }

/**
 * Returns the [MonotonicFrameClock] of the given [CoroutineContext].
 *
 * @throws IllegalStateException if no frame clock is available.
 * @see withFrameNanos
 * @see withFrameMillis
 */
fun frameClockOf(context: CoroutineContext): MonotonicFrameClock {
    // Looks up the clock by its key in the given context only.
    val clock = context[MonotonicFrameClock.Key]
    // Throws IllegalStateException instead of returning null, so both frame helpers fail before
    // suspending when no clock is supplied.
    check(clock != null) {
        "A MonotonicFrameClock is not available in this CoroutineContext. " +
                "Callers should supply an appropriate MonotonicFrameClock using withContext."
    }
    return clock
}
