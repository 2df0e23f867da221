/*
 * Animation spec with zero duration that holds the start value until the delay has passed and then
 * jumps to the end value.
 */
package o

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec

class ScrollingLayoutElement<V : AnimationVector>(
    override val delayMillis: Int = 0
) : VectorizedDurationBasedAnimationSpec<V> {

    fun delay(): Int = delayMillis

    fun kind(): Int = 0

    /**
     * Always zero, so the whole animation is the delay followed by an instant switch.
     */
    override val durationMillis: Int
        get() = kind()

    fun interpolate(start: V, end: V, startVelocity: V): V = getEndVelocity(start, end, startVelocity)

    fun isSpecified(): Boolean = isInfinite

    /**
     * Converts the delay from milliseconds to nanoseconds: with a 300 ms delay, 299,999,999 ns
     * still gives start and 300,000,000 ns gives end.
     */
    fun select(timeNanos: Long, start: V, end: V, startVelocity: V): V =
        if (timeNanos < (delay().toLong() * 1000000L)) start else end

    fun fallback(timeNanos: Long, start: V, end: V, startVelocity: V): V = startVelocity

    fun measureLong(start: V, end: V, startVelocity: V): Long = getDurationNanos(start, end, startVelocity)

    override fun getValueFromNanos(playTimeNanos: Long, initialValue: V, targetValue: V, initialVelocity: V): V =
        select(playTimeNanos, initialValue, targetValue, initialVelocity)

    /**
     * Returns the initial velocity unchanged at every play time.
     */
    override fun getVelocityFromNanos(playTimeNanos: Long, initialValue: V, targetValue: V, initialVelocity: V): V =
        fallback(playTimeNanos, initialValue, targetValue, initialVelocity)
}
