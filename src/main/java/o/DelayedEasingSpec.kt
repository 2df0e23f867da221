/*
 * Float animation that holds the initial value during a delay, then eases toward the target over
 * the duration; velocity is estimated from values one millisecond apart.
 */
package o

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.LinearEasing

/**
 * Moves from the initial to the target value over [durationMillis] using [easing],
 * after waiting [delayMillis].
 */
class DelayedEasingSpec(
    private val durationMillis: Int = 300,
    private val delayMillis: Int = 0,
    private val easing: Easing = LinearEasing,
) : FloatAnimationSpec {
    override fun getValueFromNanos(playTimeNanos: Long, initialValue: Float, targetValue: Float, initialVelocity: Float): Float {
        val playTimeMillis = getPlayTimeMillis(playTimeNanos / 1_000_000L)
        // A zero duration jumps straight to the target value.
        val fraction = if (durationMillis == 0) 1.0f else playTimeMillis.toFloat() / durationMillis
        val interpolatedFraction = easing.transform(fraction.coerceIn(0f, 1f))
        return lerp(initialValue, targetValue, interpolatedFraction)
    }

    /**
     * Removes the delay and clamps to 0..durationMillis; with delay 100 and duration 300, 250 ms
     * gives 150, 50 ms gives 0 and 500 ms gives 300.
     */
    private fun getPlayTimeMillis(playTimeMillis: Long): Long =
        (playTimeMillis - delayMillis).coerceIn(0, durationMillis.toLong())

    /**
     * The reported run includes the delay, so a 100 ms delay and 300 ms duration give 400,000,000
     * ns.
     */
    override fun getDurationNanos(
        initialValue: Float,
        targetValue: Float,
        initialVelocity: Float,
    ): Long = (delayMillis + durationMillis) * 1_000_000L

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: Float,
        targetValue: Float,
        initialVelocity: Float,
    ): Float {
        val playTimeMillis = getPlayTimeMillis(playTimeNanos / 1_000_000L)
        if (playTimeMillis < 0) return 0.0f
        if (playTimeMillis == 0L) return initialVelocity

        // The delay is added back because getValueFromNanos subtracts it again.
        val prevValue = getValueFromNanos(
            (playTimeMillis + delayMillis - 1) * 1_000_000L,
            initialValue,
            targetValue,
            initialVelocity,
        )
        val nextValue = getValueFromNanos(
            (playTimeMillis + delayMillis) * 1_000_000L,
            initialValue,
            targetValue,
            initialVelocity,
        )

        // The value change over one millisecond, times 1000, gives the change per second.
        return (nextValue - prevValue) * 1_000.0f
    }
}
