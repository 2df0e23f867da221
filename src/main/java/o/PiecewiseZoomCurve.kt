/*
 * Maps an amount to an output by linear interpolation between breakpoints that a subclass
 * supplies, then passes that output through the delegated ZoomCurve transform. The lookup assumes
 * the breakpoints are sorted by ascending threshold. Amounts outside the range clamp to the output
 * of the first or last breakpoint. An empty list, or an amount that matches no segment, yields 1,
 * which curve returns untransformed.
 */
package o
import app.Logger4

/**
 * Base class for zoom curves with linearly interpolated breakpoints
 */
abstract class PiecewiseZoomCurve(
    val id: Int,
    val label: String,
    val fallbackId: Int,
    val secondaryId: Int,
    private val delegate: ZoomCurve
) : ZoomCurve by delegate {

    /**
     * The list is built lazily, on first access, so that the subclass override of fillBreakpoints
     * runs after construction rather than during superclass initialisation.
     */
    private val breakpointsLazy = lazy { mutableListOf<Breakpoint>().apply(::fillBreakpoints) }
    val breakpoints: List<Breakpoint> get() = breakpointsLazy.value

    /**
     * Fills [breakpoints] of piecewise curve
     */
    protected abstract fun fillBreakpoints(breakpoints: MutableList<Breakpoint>)

    /**
     * Returns raw value for current [amount] ratio
     */
    private fun valueAt(amount: Float): Float {
        val range = breakpoints.size
        if (range == 0) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(category, null), "computeBasicMet($amount), mets are not defined")
            }
            return 1f
        } else if (range == 1) {
            return breakpoints[0].output
        }

        if (amount < breakpoints[0].threshold) {
            return breakpoints[0].output
        }

        if (amount > breakpoints[range - 1].threshold) {
            return breakpoints[range - 1].output
        }

        var a: Breakpoint? = null
        var b: Breakpoint? = null
        for (i in 0 until range - 1) {
            val lower = breakpoints[i]
            val upper = breakpoints[i + 1]
            // The comparisons include both thresholds, so only NaN matches
            // no segment and gives 1 below.
            if (amount >= lower.threshold && amount <= upper.threshold) {
                a = lower
                b = upper
                break
            }
        }
        if (a == null) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(category, null), "computeBasicMet($amount), unable to get valid min/max mets for ID: $id")
            }
            return 1f
        }
        // For example, with breakpoints (0, 2) and (1, 4) and an amount of 0.25, the shift is
        // 0.25, the delta is 1 and deltaMet is 2, which gives 2.5.
        val shift = amount - a.threshold
        val delta = b!!.threshold - a.threshold
        val deltaMet = b.output - a.output
        return a.output + shift / delta * deltaMet
    }

    /**
     * Returns transformed curve's output for [amount] ratio
     */
    fun curve(amount: Float, slope: Float): Double {
        val value = valueAt(amount)

        // Any value of exactly 1 skips the transform, whether it comes from the fallback or from
        // interpolation. slope is passed to transform as its amount.
        return if (value == 1F) value.toDouble() else transform(value, slope).toDouble()
    }

    /**
     * Returns slope used for transformation
     */
    open fun slope(): Float = 1F

}
