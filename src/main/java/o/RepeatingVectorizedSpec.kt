/*
 * Maps an unbounded play time onto one iteration of the wrapped duration-based spec and delegates
 * value and velocity to that spec. playTime adds the start offset, finds the iteration by integer
 * division by the cycle length, and mirrors odd iterations unless the mode is Restart.
 * remainingVelocity swaps in the spec's end-of-cycle velocity once the first cycle has passed.
 */
package o

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorizedAnimationSpec
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec

/**
 * Repeats [spec] endlessly. Every other iteration is played backwards unless [repeatMode] is
 * [RepeatMode.Restart]. The play time is shifted by the start offset.
 */
internal class RepeatingVectorizedSpec<V : AnimationVector>(
    private val spec: VectorizedDurationBasedAnimationSpec<V>,
    private val repeatMode: RepeatMode,
    startOffsetMillis: Long,
) : VectorizedAnimationSpec<V> {
    override val isInfinite: Boolean
        get() = true

    /**
     * Cycle length in nanoseconds, including the delay; for example 300 ms plus 100 ms gives
     * 400,000,000.
     */
    private val totalDuration: Long = (spec.durationMillis + spec.delayMillis) * 1000000L

    private val startOffsetNanos = startOffsetMillis * 1000000L

    private fun playTime(playTime: Long): Long {
        val offsetPlayTime = playTime + startOffsetNanos
        // Times at or before the offset start are clamped to the beginning of the first iteration.
        if (offsetPlayTime <= 0L) {
            return 0L
        }

        val numIterations = offsetPlayTime / totalDuration
        val forward = repeatMode == RepeatMode.Restart || numIterations % 2 == 0L

        // Example with a 400 ms cycle and an offset play time of 500 ms: numIterations is 1 and
        // localPlayTime is 100 ms.
        val localPlayTime = offsetPlayTime - numIterations * totalDuration

        return if (forward) {
            localPlayTime
        } else {
            // In the same example, Reverse mode returns 800 - 500 = 300 ms, so the second
            // iteration runs from the end back toward the start.
            totalDuration * (numIterations + 1) - offsetPlayTime
        }
    }

    private fun remainingVelocity(
        playTime: Long,
        initialValue: V,
        initialVelocity: V,
        targetValue: V
    ): V {
        // Only after the first full cycle does the incoming velocity get replaced by the spec's
        // velocity at the end of that cycle, measured from the offset.
        return if (playTime + startOffsetNanos > totalDuration) {
            spec.getVelocityFromNanos(
                totalDuration - startOffsetNanos,
                initialValue,
                targetValue,
                initialVelocity
            )
        } else {
            initialVelocity
        }
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V {
        return spec.getVelocityFromNanos(
            playTime(playTimeNanos),
            initialValue,
            targetValue,
            remainingVelocity(playTimeNanos, initialValue, initialVelocity, targetValue)
        )
    }

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V {
        return spec.getValueFromNanos(
            playTime(playTimeNanos),
            initialValue,
            targetValue,
            remainingVelocity(playTimeNanos, initialValue, initialVelocity, targetValue)
        )
    }

    /**
     * Long.MAX_VALUE marks the animation as never ending, which matches isInfinite.
     */
    override fun getDurationNanos(initialValue: V, targetValue: V, initialVelocity: V): Long {
        return Long.MAX_VALUE
    }
}
