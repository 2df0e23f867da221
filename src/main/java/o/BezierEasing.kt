/*
 * Maps a fraction through a cubic Bezier curve that starts at (0,0), ends at (1,1) and takes its
 * two control points from the constructor. transform bisects on the curve parameter until the
 * curve's x is within 0.001 of the input, then returns y at that parameter.
 */
package o

import kotlin.math.abs

class BezierEasing(
        private val x1: Float,
        private val y1: Float,
        private val x2: Float,
        private val y2: Float
) : EasingFunction {

    /**
     * NaN control points are rejected here, because NaN would keep the bisection from ever
     * stopping.
     */
    init {
        require(
                x1.isNaN().not() &&
                        y1.isNaN().not() &&
                        x2.isNaN().not() &&
                        y2.isNaN().not()
        ) {
            "Parameters to CubicBezierEasing cannot be NaN. " +
                    "Actual parameters are: $x1, $y1, $x2, $y2."
        }
    }

    /**
     * One coordinate of the curve with end values 0 and 1. For example, offsets 0.25 and 0.75 at
     * 0.5 give 0.09375 + 0.28125 + 0.125 = 0.5.
     */
    private fun bezier(
            offset1: Float,
            offset2: Float,
            fraction: Float
    ): Float {
        val oneMinusT = 1.0f - fraction
        return offset1 * 3.0f * oneMinusT * oneMinusT * fraction +
                offset2 * 3.0f * oneMinusT * fraction * fraction +
                fraction * fraction * fraction
    }

    override fun transform(fraction: Float): Float {
        if (fraction > 0.0f && fraction < 1.0f) {
            var start = 0.0f
            var end = 1.0f
            // Each pass halves the parameter range and keeps the half on the target's side.
            while (true) {
                val mid = (start + end) / 2
                val xEstimate = bezier(x1, x2, mid)
                if (abs(fraction - xEstimate) < 0.001f) {
                    return bezier(y1, y2, mid)
                }
                if (xEstimate < fraction) {
                    start = mid
                } else {
                    end = mid
                }
            }
        }
        // 0, 1, values outside that range and NaN are returned unchanged.
        return fraction
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BezierEasing) return false

        return x1 == other.x1 &&
                y1 == other.y1 &&
                x2 == other.x2 &&
                y2 == other.y2
    }

    override fun hashCode(): Int =
            (((((x1.hashCode() * 31) + y1.hashCode()) * 31) + x2.hashCode()) * 31) + y2.hashCode()
}
