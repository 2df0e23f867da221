/*
 * Measures one child as content that scrolls along a single axis and places it shifted by the
 * offset held in ScrollState. measure removes the size limit on the scrolling axis for the child
 * and clamps the reported size to the incoming constraints. It then stores the overflow as the
 * maximum scroll and the clamped size as the viewport, and placement reads the current offset.
 * Intrinsic queries pass the cross-axis size through but use an unbounded size on the scrolling
 * axis.
 */
package o

import kotlin.Int.Companion.MAX_VALUE

internal class ScrollLayout(
    var content: ScrollState,
    var reversed: Boolean,
    var vertical: Boolean
) : Effect(), IntrinsicMeasurer {
    override fun measure(
        measureScope: MeasureScope,
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        SizeElement.checkMainAxis(constraints, if (vertical) Orientation.Vertical else Orientation.Horizontal)
        // Only the scrolling axis becomes unbounded so the child can grow past the viewport, while
        // the cross axis keeps the parent's limit.
        val childConstraints = Constraints.create(
            constraints,
            maxWidth = if (!vertical) MAX_VALUE else Constraints.maxWidth(constraints),
            maxHeight = if (vertical) MAX_VALUE else Constraints.maxHeight(constraints)
        )
        val placeable = measurable.measure(childConstraints)
        val width = placeable.width.coerceAtMost(Constraints.maxWidth(constraints))
        val height = placeable.height.coerceAtMost(Constraints.maxHeight(constraints))
        val minItemsDimension = if (vertical) placeable.height else placeable.width
        val occupied = if (vertical) height else width
        // This is the overflow on the scrolling axis, for example a child height of 1500 with a
        // max of 600 gives 900, and it is zero when the child fits.
        val difference = minItemsDimension - occupied
        content.setMaxValue(difference)
        content.setViewport(if (vertical) height else width)
        return Layouts.layout(measureScope, width, height) {
            val scroll = content.offset().coerceIn(0, difference)
            // Reversed layouts start at the far end, so with a difference of 900 and a scroll of 0
            // the child sits at -900.
            val offset = if (reversed) scroll - difference else -scroll
            Placeable.PlacementScope.place(it, placeable, if (vertical) 0 else offset, if (!vertical) 0 else offset)
        }
    }

    override fun minIntrinsicWidth(
        measureScope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int {
        return if (vertical) measurable.minWidth(MAX_VALUE) else measurable.minWidth(height)
    }

    override fun maxIntrinsicWidth(
        measureScope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int {
        return if (vertical) measurable.maxWidth(MAX_VALUE) else measurable.maxWidth(height)
    }

    override fun minIntrinsicHeight(
        measureScope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int {
        return if (vertical) measurable.minHeight(width) else measurable.minHeight(MAX_VALUE)
    }

    override fun maxIntrinsicHeight(
        measureScope: IntrinsicMeasureScope,
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int {
        return if (vertical) measurable.maxHeight(width) else measurable.maxHeight(MAX_VALUE)
    }
}
