/*
 * Computes where a popup menu goes on one axis. Each positioner finds the anchor's alignment point
 * and shifts the menu back by its own alignment point, so the two points meet. It then adds the
 * child extent from the measure and a fixed offset.
 */
package util

internal object PopupPositions {

    data class Horizontal(
        val menuAlignment: HorizontalAlignment,
        val anchorAlignment: HorizontalAlignment,
        val offset: Int
    ) : PopupPlacement.HorizontalPositioner {
        override fun position(
            measure: PositionMeasure,
            windowSize: Long,
            menuSize: Int,
            layoutDirection: LayoutDirection
        ): Int {
            // Position the child relative to the parent
            val parentPosition = anchorAlignment.position(0, measure.anchorWidth(), layoutDirection)
            // Negated so the menu's alignment point, not its leading edge, meets the anchor point.
            // If this alignment yields 40, the menu starts 40 before that point.
            val relativeToParent = -menuAlignment.position(0, menuSize, layoutDirection)

            // The offset is added in left-to-right layouts and subtracted in right-to-left ones.
            if (layoutDirection == LayoutDirection.Ltr) {
                return relativeToParent + parentPosition + measure.childWidth() + offset
            } else {
                return relativeToParent + parentPosition + measure.childWidth() - offset
            }
        }
    }

    data class Vertical(
        val menuAlignment: VerticalAlignment,
        val anchorAlignment: VerticalAlignment,
        val offset: Int
    ) : PopupPlacement.VerticalPositioner {
        override fun position(
            measure: PositionMeasure,
            windowSize: Long,
            menuSize: Int
        ): Int {
            val parentPosition = anchorAlignment.position(0, measure.anchorHeight())
            val relativeToParent = -menuAlignment.position(0, menuSize)
            // This axis has no layout direction, so the offset is always added.
            return parentPosition + relativeToParent + measure.childHeight() + offset
        }
    }
}
