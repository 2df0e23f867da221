/*
 * Computes a combined long value from a packed input by placing an index-dependent start position
 * between bounds taken from TickMath. Two floats come from integrating over the wrapped source;
 * they are computed on first use and kept for later calls. create reuses the matrix passed in, or
 * else a single cached instance, when offset, source, mode and interval value all match; otherwise
 * it builds a new one, which replaces the cache.
 */
package o

internal class LocalMatrix private constructor(
    val offset: OffsetSpec,
    val source: ValueSource,
    val interval: Interval,
    val mode: Mode,
) {
    private val mediaItem: ValueSource = ValueSources.wrap(source, offset)
    private var first: Float = Float.NaN
    private var second: Float = Float.NaN

    fun resolve(l: Long, i: Int): Long {
        var first = this.first
        var second = this.second
        // NaN marks the values as not yet computed; second is stored as the step between the two
        // integrations, e.g. results 10 and 25 give first 10 and second 15.
        if (first.isNaN() || second.isNaN()) {
            first = Integrator.integrate(Pivots.first(), mediaItem, Scales.create(), interval, mode, lineCount = 1, fixed = false).value()
            second = Integrator.integrate(Pivots.second(), mediaItem, Scales.create(), interval, mode, lineCount = 2, fixed = false).value() - first
            this.first = first
            this.second = second
        }
        // Index 1 starts at TickMath.start(l); any other index starts at first plus (i-1) steps,
        // e.g. i=3 with first 10 and second 15 gives 40 before scaling, which is then snapped and
        // clamped to TickMath.end(l).
        val first2 = if (i != 1) {
            Tick.clamp(Tick.snap(ColorMath.scale(first + second * (i - 1)), 0), TickMath.end(l))
        } else {
            TickMath.start(l)
        }
        val second2 = TickMath.end(l)
        return Scales.combine(TickMath.first(l), TickMath.second(l), first2, second2)
    }

    companion object {
        private var cached: LocalMatrix? = null;
        fun create(
            matrix: LocalMatrix?,
            offsetSpec: OffsetSpec,
            valueSource: ValueSource,
            interval: Interval,
            mode: Mode,
        ): LocalMatrix {
            // The passed matrix is checked first; intervals are compared by value(), while the
            // other fields use equals.
            if (matrix != null
                && offsetSpec == matrix.offset
                && valueSource == matrix.source
                && interval.value() == matrix.interval.value()
                && mode == matrix.mode
            ) {
                return matrix
            }
            val local = cached
            if (local != null
                && offsetSpec == local.offset
                && valueSource == local.source
                && interval.value() == local.interval.value()
                && mode == local.mode
            ) {
                return local
            }
            // A miss replaces the single cached instance, so alternating parameter sets rebuild
            // each time.
            val created = LocalMatrix(offsetSpec, valueSource, interval, mode)
            cached = created
            return created
        }
    }
}
