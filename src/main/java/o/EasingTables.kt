package o

import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.generateDecayAnimationSpec
import androidx.compose.ui.unit.Density
import kotlin.math.abs

/**
 * Samples the spline into position and time tables and builds decay specs on top of
 * [SplineBasedFloatDecayAnimationSpec].
 */
object EasingTables {
    fun build(xs: FloatArray, ys: FloatArray, steps: Int) {
        fillTables(xs, ys, steps)
    }

    /**
     * xs and ys need at least steps + 1 entries. xs[i] gets the y value where x reaches i/steps,
     * and ys[i] gets the x value where y reaches i/steps.
     */
    private fun fillTables(xs: FloatArray, ys: FloatArray, steps: Int) {
        // Cubic curve from 0 to 1 with the inner control values p1 and p2, taken at parameter t
        fun tToPoint(p1: Float, p2: Float, t: Float): Float {
            val mt = 1f - t
            // For p1 = 0.175, p2 = 0.35 and t = 0.5 this gives 0.2625 * 0.75 + 0.125 = 0.321875.
            return (mt * p1 + t * p2) * (t * 3f * mt) + t * t * t
        }

        // The lower search bounds carry over from one sample to the next
        var xLow = 0f
        var yLow = 0f
        for (i in 0 until steps) {
            val xTarget = i.toFloat() / steps
            var xHigh = 1f
            var tx = 0f
            while (true) {
                tx = (xHigh - xLow) / 2f + xLow
                val x = tToPoint(0.175f, 0.35000002f, tx)
                if (abs(x - xTarget) < 1e-5) {
                    break
                }
                if (x > xTarget) xHigh = tx else xLow = tx
            }
            xs[i] = tToPoint(0.5f, 1f, tx)
            var yHigh = 1f
            var ty = 0f
            while (true) {
                ty = (yHigh - yLow) / 2f + yLow
                val y = tToPoint(0.5f, 1f, ty)
                if (abs(y - xTarget) < 1e-5) {
                    break
                }
                if (y > xTarget) yHigh = ty else yLow = ty
            }
            ys[i] = tToPoint(0.175f, 0.35000002f, ty)
        }
        // The loop stops at steps - 1, so the last entries are pinned to the curve end.
        ys[steps] = 1f
        xs[steps] = 1f
    }

    fun <T> motionSpec(spec: Density): DecayAnimationSpec<T> = SplineBasedFloatDecayAnimationSpec(spec).generateDecayAnimationSpec()
}
