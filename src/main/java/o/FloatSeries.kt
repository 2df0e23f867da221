/*
 * Stores a float series with a running minimum and maximum, where Float.MAX_VALUE marks a gap that
 * is kept in place but left out of the extremes and of any averaging. smooth rebuilds the series
 * by averaging each sample with its neighbours, weighted by distance, using a parallel array of
 * cumulative distances. The weightedSum and weightTotal fields serve as scratch accumulators that
 * each averaging pass resets before use. The value lookups scan linearly and return the first
 * matching position.
 */
package o

import java.util.Arrays
import kotlin.math.max
import kotlin.math.min

class FloatSeries {
    private var buffer: FloatArray? = null
    private var weightedSum = 0f
    private var weightTotal = 0f
    /**
     * Extremes start at opposite infinities so that the first real sample sets both; after that
     * they only widen until reset or allocate(0).
     */
    private var minimum = Float.POSITIVE_INFINITY
    private var maximum = Float.NEGATIVE_INFINITY

    val samples: FloatArray? get() = buffer

    val size: Int get() = buffer?.size ?: 0

    val minValue: Float get() = minimum

    val maxValue: Float get() = maximum

    fun reset() {
        buffer = null
        minimum = Float.POSITIVE_INFINITY
        maximum = Float.NEGATIVE_INFINITY
    }

    fun allocate(count: Int) {
        // Resizing keeps existing values, with copyOfRange truncating or padding with zeros, but
        // min and max are not recomputed unless count is 0.
        buffer = if (buffer == null) FloatArray(count) else Arrays.copyOfRange(buffer!!, 0, count)
        if (count == 0) {
            minimum = Float.POSITIVE_INFINITY
            maximum = Float.NEGATIVE_INFINITY
        }
    }

    operator fun set(index: Int, value: Float) {
        buffer!![index] = value
        if (value != Float.MAX_VALUE) {
            minimum = min(minimum, value)
            maximum = max(maximum, value)
        }
    }

    /**
     * Replaces every sample with a weighted average of itself and up to ten neighbours on each side,
     * taken while their accumulated [distances] stay within the limit. Series shorter than five
     * samples are left unchanged.
     */
    fun smooth(strength: Strength, distances: FloatArray) {
        val source = buffer ?: return
        if (source.size < MIN_SMOOTH_SIZE) return

        // The old array stays referenced as source, so every smoothed value is computed from
        // unsmoothed neighbours; reset lets the extremes be rebuilt from the new values.
        reset()
        buffer = FloatArray(source.size)
        for (index in source.indices) {
            this[index] = smoothedValue(strength, source, index, distances)
        }
    }

    private fun smoothedValue(strength: Strength, source: FloatArray, index: Int, distances: FloatArray): Float {
        val center = source[index]
        // A gap sample stays a gap and is never averaged.
        if (center == Float.MAX_VALUE) return center

        // center sample
        weightedSum = 0f
        weightTotal = 0f
        // The centre has distance 0, which is clamped to 1, so it weighs min(1, threshold) = 1 for
        // every strength, which also keeps the final denominator above zero.
        accumulate(strength, center, 0f)
        val centerSum = weightedSum
        val centerWeight = weightTotal

        // previous samples
        weightedSum = 0f
        weightTotal = 0f
        var distance = 0f
        var cursor = index - 1
        var neighbors = 0
        while (neighbors < NEIGHBOR_WINDOW && cursor >= 0) {
            // distances holds cumulative positions, so a step is the gap between adjacent samples;
            // with steps of 30, eight neighbours fit (240), and the ninth would reach 270 and
            // exceed 250.
            val step = (distances[cursor + 1] - distances[cursor]).toDouble()
            if (distance + step > MAX_DISTANCE_M) break
            distance += step.toFloat()
            accumulate(strength, source[cursor], distance)
            cursor--
            neighbors++
        }
        val previousSum = weightedSum
        val previousWeight = weightTotal

        // next samples
        weightedSum = 0f
        weightTotal = 0f
        distance = 0f
        cursor = index + 1
        for (next in 0 until NEIGHBOR_WINDOW) {
            if (cursor >= source.size) break
            // The forward walk mirrors the backward one; distances must be at least as long as the
            // series.
            val step = (distances[cursor] - distances[cursor - 1]).toDouble()
            if (distance + step > MAX_DISTANCE_M) break
            distance += step.toFloat()
            accumulate(strength, source[cursor], distance)
            cursor++
        }

        // The backward and centre totals were saved earlier, and the forward totals are read
        // straight from the scratch fields.
        return (centerSum + previousSum + weightedSum) / (centerWeight + previousWeight + weightTotal)
    }

    private fun accumulate(strength: Strength, value: Float, distance: Float) {
        if (value == Float.MAX_VALUE) return
        // For example, a neighbour at distance 20 under MEDIUM weighs 10 / 20 = 0.5.
        val weight = strength.weight(distance)
        weightedSum += value * weight
        weightTotal += weight
    }

    fun valueAt(index: Int): Float {
        // An out-of-range index yields 0 instead of throwing, but buffer must already be
        // allocated.
        if (index < 0) return 0f
        if (index >= buffer!!.size) return 0f
        return buffer!![index]
    }

    /**
     * Returns the index just before the first sample greater than target, so for [1, 3, 5] and
     * target 4 it returns 1; when no sample exceeds target it returns 0.
     */
    fun indexBefore(target: Float): Int {
        if (!hasSamples()) return 0
        var result = 0
        for (i in 1 until buffer!!.size) {
            if (buffer!![i] > target) {
                result = i - 1
                break
            }
        }
        return result
    }

    /**
     * When no sample reaches target, the result is 0, the same as a match at index 0.
     */
    fun indexAtOrAbove(target: Float): Int {
        if (!hasSamples()) return 0
        var result = 0
        for (i in buffer!!.indices) if (buffer!![i] >= target) {
            result = i
            break
        }
        return result
    }

    fun hasSamples(): Boolean = (buffer?.size ?: 0) != 0

    enum class Strength(private val threshold: Float) {
        LIGHT(THRESHOLD_LIGHT_M),
        MEDIUM(THRESHOLD_MEDIUM_M),
        STRONG(THRESHOLD_STRONG_M);

        fun weight(distance: Float): Float {
            // Distances below 1 are clamped to 1 and the weight is capped at 1, so samples within
            // threshold count fully and farther ones fall off as threshold / distance.
            val safeDistance = if (distance < 1f) 1f else distance
            val weight = threshold / safeDistance
            return if (weight > 1f) 1f else weight
        }
    }

    companion object {
        private const val MIN_SMOOTH_SIZE = 5

        private const val THRESHOLD_LIGHT_M = 5.0f
        private const val THRESHOLD_MEDIUM_M = 10.0f
        private const val THRESHOLD_STRONG_M = 50.0f
        private const val NEIGHBOR_WINDOW = 10
        private const val MAX_DISTANCE_M = 250.0
    }
}
