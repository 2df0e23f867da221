/*
 * Computes minimum and maximum intrinsic widths and heights by handing a Reader a SizeReceiver
 * that wraps the IntrinsicSource. When the Reader measures it, the receiver asks the source for
 * the queried dimension given the other one taken from the packed constraint, and returns a
 * FixedSize that carries only that size. Each query packs the known dimension (offset) as the
 * opposite maximum constraint, so width queries constrain height and height queries constrain
 * width. Width results are taken with read() and height results with ratingValue() on the returned
 * RatingResult.
 */
package o

/**
 * Computes sizes by measuring with only one dimension constrained.
 */
object ScaleCalculator {

    fun minWidth(
        rater: Reader,
        context: UserSettings,
        dimension: IntrinsicSource,
        offset: Int
    ): Int {
        // For example minWidth with offset 100 packs maxHeight = 100 and a receiver set to Min and
        // Width, so measuring asks the source for minWidthFor of the height Measure derives from
        // the position.
        val provider = SizeReceiver(dimension, Bound.Min, Axis.Width)
        return rater.read(
            ServiceRequest(context, context.offset()),
            provider, ScaleUtils.pack(maxHeight = offset)
        ).read()
    }

    fun minHeight(
        rater: Reader,
        context: UserSettings,
        dimension: IntrinsicSource,
        offset: Int
    ): Int {
        val provider = SizeReceiver(dimension, Bound.Min, Axis.Height)
        return rater.read(
            ServiceRequest(context, context.offset()),
            provider, ScaleUtils.pack(maxWidth = offset)
        ).ratingValue()
    }

    fun maxWidth(
        rater: Reader,
        context: UserSettings,
        dimension: IntrinsicSource,
        offset: Int
    ): Int {
        val provider = SizeReceiver(dimension, Bound.Max, Axis.Width)
        return rater.read(
            ServiceRequest(context, context.offset()),
            provider, ScaleUtils.pack(maxHeight = offset)
        ).read()
    }

    fun maxHeight(
        rater: Reader,
        context: UserSettings,
        dimension: IntrinsicSource,
        offset: Int
    ): Int {
        val provider = SizeReceiver(dimension, Bound.Max, Axis.Height)
        return rater.read(
            ServiceRequest(context, context.offset()),
            provider, ScaleUtils.pack(maxWidth = offset)
        ).ratingValue()
    }

    /**
     * Has no alignment values, since moduleValue returns Int.MIN_VALUE for every key, and places
     * nothing; only the packed width and height set in init matter.
     */
    private class FixedSize(width: Int, height: Int) : MeasuredSize() {
        override fun moduleValue(module: AlignmentKey): Int {
            return Int.MIN_VALUE
        }

        override fun onPayload(
            position: Long,
            zIndex: Float,
            block: (Payload) -> Unit
        ) {
            // nothing to place, only the size is used
        }

        init {
            setPacked(PackedSize.pack(width, height))
        }
    }

    private class SizeReceiver(
        private val entity: IntrinsicSource,
        private val bound: Bound,
        private val axis: Axis
    ) : SizeProvider {
        override fun value(): Any? {
            return entity.value()
        }

        /**
         * Only the queried axis is replaced; the other dimension keeps the value Measure derives
         * from offset. E.g. Height with Min yields width widthOf(offset) and height
         * minHeightFor(widthOf(offset)).
         */
        override fun measure(offset: Long): MeasuredSize {
            var fHeight = Measure.heightOf(offset)
            var fWidth = Measure.widthOf(offset)
            if (axis === Axis.Width) {
                fWidth = if (bound === Bound.Max) {
                    entity.maxWidthFor(Measure.heightOf(offset))
                } else {
                    entity.minWidthFor(Measure.heightOf(offset))
                }
            } else {
                fHeight = if (bound === Bound.Max) {
                    entity.maxHeightFor(Measure.widthOf(offset))
                } else {
                    entity.minHeightFor(Measure.widthOf(offset))
                }
            }
            return FixedSize(fWidth, fHeight)
        }

        /**
         * The direct size queries pass straight through to the wrapped source, whatever bound and
         * axis were chosen.
         */
        override fun minWidthFor(offset: Int): Int {
            return entity.minWidthFor(offset)
        }

        override fun maxWidthFor(offset: Int): Int {
            return entity.maxWidthFor(offset)
        }

        override fun minHeightFor(offset: Int): Int {
            return entity.minHeightFor(offset)
        }

        override fun maxHeightFor(offset: Int): Int {
            return entity.maxHeightFor(offset)
        }
    }

    /**
     * Performs the measurement from the request built from the settings, the receiver and the
     * packed constraint.
     */
    interface Reader {
        fun read(
            metadata: RequestSource,
            contents: SizeProvider,
            position: Long
        ): RatingResult
    }

    /**
     * Bound and Axis together pick which one of the four source queries measure calls.
     */
    private enum class Bound {
        Min,
        Max
    }

    private enum class Axis {
        Width,
        Height
    }
}
