/*
 * A layout modifier that pads its content by non-negative insets. It measures the content in the
 * space left after padding, grows the result by the padding, and offsets the content by the left
 * and top insets.
 */
package o

internal class PaddingModifier(
    var padding: InsetValues,
) : UiModifier.BaseModifier(), MeasuringModifier {

    override fun MeasuringScope.measure(
        measurable: MeasurableContent,
        constraints: SizeConstraints
    ): LayoutResult {
        // Throws IllegalArgumentException if any side resolves to a negative inset for the current
        // layout direction.
        require(
            padding.calculateLeftPadding(layoutDirection) >= Dimension(0f) &&
            padding.calculateTopPadding() >= Dimension(0f) &&
            padding.calculateRightPadding(layoutDirection) >= Dimension(0f) &&
            padding.calculateBottomPadding() >= Dimension(0f)
        ) { "Padding must be non-negative" }
        val horizontal = padding.calculateLeftPadding(layoutDirection).roundToPx() +
                padding.calculateRightPadding(layoutDirection).roundToPx()
        val vertical = padding.calculateTopPadding().roundToPx() +
                padding.calculateBottomPadding().roundToPx()
        // Shrinks the bounds by the padding. For example, 8px left plus 8px right under a 100px
        // maximum leaves the child 84px.
        val placeable = measurable.measure(constraints.offset(-horizontal, -vertical))
        // Adds the padding back and clamps to the incoming constraints, so an 84px child reports
        // 100px.
        return layout(
            constraints.constrainWidth(placeable.width + horizontal),
            constraints.constrainHeight(placeable.height + vertical)
        ) {
            placeable.place(
                padding.calculateLeftPadding(layoutDirection).roundToPx(),
                padding.calculateTopPadding().roundToPx()
            )
        }
    }
}
