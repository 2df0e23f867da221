/*
 * Sizes a single child to a fraction of the incoming constraints on the axes the guideline allows,
 * then reports a layout exactly as large as that child. measure builds one min/max pair per axis,
 * measures the child with them through paging.resolve and places it at the origin. The four
 * intrinsic queries hand this rule straight to StyleHelper. guideline and fraction are mutable and
 * are read on every measure call, so changing them affects the next measurement.
 */
package o

class GuidelineLayoutRule(guideline: FillDirection, percent: Float) :
    InputParams(), FutureValue {

    var guideline: FillDirection
    var fraction: Float

    init {
        this.guideline = guideline
        fraction = percent
    }

    override fun measure(scope: LayoutContext, paging: ChildMeasurer, constraints: Long): LayoutResult {
        val minWidth: Int
        val maxWidth: Int
        // Only an exact width that the guideline does not exclude is scaled: with widthValue 400
        // and fraction 0.5, the rounded 200 goes through RangeUtils.resolve and becomes both min
        // and max, which pins the child's width. Otherwise the incoming bounds pass through
        // unchanged.
        if (SizeSpec.isWidthExact(constraints) && guideline != FillDirection.Vertical) {
            minWidth = RangeUtils.resolve(
                DurationConverter.round(SizeSpec.widthValue(constraints) * fraction),
                SizeSpec.widthMode(constraints),
                SizeSpec.widthValue(constraints)
            )
            maxWidth = minWidth
        } else {
            minWidth = SizeSpec.widthMode(constraints)
            maxWidth = SizeSpec.widthValue(constraints)
        }

        val minHeight: Int
        val maxHeight: Int
        // The same rule applies to height, which a Horizontal guideline leaves unscaled.
        if (SizeSpec.isHeightExact(constraints) && guideline != FillDirection.Horizontal) {
            minHeight = RangeUtils.resolve(
                DurationConverter.round(SizeSpec.heightValue(constraints) * fraction),
                SizeSpec.heightMode(constraints),
                SizeSpec.heightValue(constraints)
            )
            maxHeight = minHeight
        } else {
            minHeight = SizeSpec.heightMode(constraints)
            maxHeight = SizeSpec.heightValue(constraints)
        }
        // The layout takes the child's measured size, so the fraction decides the final size only
        // through the child.
        val measureChild = paging.resolve(MeasureSpecs.make(minWidth, maxWidth, minHeight, maxHeight))
        return LayoutBuilder.build(
            scope, measureChild.measuredWidth, measureChild.measuredHeight
        ) { placement -> MeasuredChild.Builder.update(placement, measureChild, 0, 0) }
    }

    override fun minimum(g: Group, varying: LayoutSource, direction: Int): Int {
        return StyleHelper.minimum(this, g, varying, direction)
    }

    override fun maximum(g: Group, varying: LayoutSource, direction: Int): Int {
        return StyleHelper.maximum(this, g, varying, direction)
    }

    override fun preferred(g: Group, varying: LayoutSource, direction: Int): Int {
        return StyleHelper.preferred(this, g, varying, direction)
    }

    override fun fill(g: Group, varying: LayoutSource, direction: Int): Int {
        return StyleHelper.fill(this, g, varying, direction)
    }
}
