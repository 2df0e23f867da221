/*
 * Multiplies a running scale by each sample's ratio and adds each sample's weight to a tick count.
 * It reports convergence once either the scaled spread or the elapsed seconds exceeds the
 * threshold, and then it stays converged.
 */
package o

import kotlin.math.abs

internal class ConvergenceTracker(private val threshold: Float) {

    private var converged = false
    private var scale = 1.0f
    private var elapsed = TimeTicks.now()

    fun update(sample: Sample): Boolean {
        if (converged) return true
        scale *= SampleMath.ratio(sample)
        elapsed = TimeTicks.add(elapsed, SampleMath.weight(sample))
        converged = abs(1f - scale) * SampleMath.spread(sample, false) > threshold ||
            TimeTicks.seconds(elapsed) > threshold
        return converged
    }
}
