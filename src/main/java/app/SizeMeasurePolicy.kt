/*
 * Measures its content with a minimum width and height taken from the stored Dp values. Each one
 * applies only on an axis whose incoming minimum is zero, and never beyond the incoming maximum,
 * while an unspecified value leaves that axis alone. The intrinsic sizes likewise raise the
 * content's own values to at least the stored size in pixels. The setters replace the values that
 * later measurements read.
 */
package app

class SizeMeasurePolicy(
    private var width: Float,
    private var height: Float
) : Modifier.Node(), LayoutModifierNode {

    fun setWidth(w: Float) {
        width = w
    }

    fun setHeight(h: Float) {
        height = h
    }

    override fun measure(
        scope: MeasureScope,
        measurable: Measurable,
        constraints: Long
    ): MeasureResult {
        // The minimum size only applies where the incoming constraints leave it at zero.
        val placeable = measurable.measure(
            ConstraintsFactory.create(
                if (!Dp.areEqual(width, Dp.Companion.unspecified()) && Constraints.minWidth(constraints) == 0) {
                    // At a density of 2, 48 dp is 96 px; with a maximum of 80 the minimum becomes
                    // 80, and the last clamp keeps it at 0 or above.
                    scope.roundToPx(width).coerceAtMost(Constraints.maxWidth(constraints)).coerceAtLeast(0)
                } else {
                    // A nonzero incoming minimum is kept even when it is smaller than the stored
                    // size.
                    Constraints.minWidth(constraints)
                },
                Constraints.maxWidth(constraints),
                if (!Dp.areEqual(height, Dp.Companion.unspecified()) && Constraints.minHeight(constraints) == 0) {
                    scope.roundToPx(height).coerceAtMost(Constraints.maxHeight(constraints)).coerceAtLeast(0)
                } else {
                    Constraints.minHeight(constraints)
                },
                Constraints.maxHeight(constraints)
            )
        )
        // The layout takes the content's measured size and places the content at the origin;
        // placeRelative mirrors it for right-to-left.
        return scope.layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }

    /**
     * Unlike measure, no maximum limits this, and an unspecified width leaves the content's value
     * unchanged.
     */
    override fun minIntrinsicWidth(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        availableHeight: Int
    ) = measurable.minIntrinsicWidth(availableHeight).coerceAtLeast(if (!Dp.areEqual(width, Dp.Companion.unspecified())) scope.roundToPx(width) else 0)

    override fun maxIntrinsicWidth(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        availableHeight: Int
    ) = measurable.maxIntrinsicWidth(availableHeight).coerceAtLeast(
        if (!Dp.areEqual(width, Dp.Companion.unspecified())) {
            scope.roundToPx(width)
        } else {
            0
        }
    )

    override fun minIntrinsicHeight(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        availableWidth: Int
    ) = measurable.minIntrinsicHeight(availableWidth).coerceAtLeast(if (!Dp.areEqual(height, Dp.Companion.unspecified())) scope.roundToPx(height) else 0)

    override fun maxIntrinsicHeight(
        scope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        availableWidth: Int
    ) = measurable.maxIntrinsicHeight(availableWidth).coerceAtLeast(if (!Dp.areEqual(height, Dp.Companion.unspecified())) scope.roundToPx(height) else 0)
}
