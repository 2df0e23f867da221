/*
 * Adapts a Curve built from spec to Motion, starting at 0. Times reach the curve in whole
 * milliseconds, so 16,500,000 ns becomes 16, and durations come back multiplied by 1,000,000.
 */
package o

import kotlin.math.sign

class CubicBezierEasing(spec: Spec) : Motion {
    private val curve = Curve(Curves.initialValue(), spec)
    override fun startValue() = 0f
    override fun targetValue(start: Float, to: Float) = start + curveValue(to)
    override fun displacement(durationNanos: Long, origin: Float, target: Float) = origin + curve.segment(target).valueAt(durationNanos / 1000000L)
    override fun velocity(durationNanos: Long, start: Float, to: Float) = curve.segment(to).velocityAt(durationNanos / 1000000L)
    override fun durationNanos(start: Float, to: Float) = curve.timeOf(to) * 1000000L
    private fun curveValue(x: Float) = curve.valueAt(x) * x.sign
}
