/*
 * A layout node that keeps its content's measured size and places it at an offset from a
 * density-aware provider. The provider's width and height are used as the x and y offsets.
 */
package o

import androidx.compose.ui.Modifier as UiModifier
import androidx.compose.ui.layout.Measurable as MeasurableContent
import androidx.compose.ui.layout.MeasureResult as LayoutResult
import androidx.compose.ui.layout.MeasureScope as MeasuringScope
import androidx.compose.ui.node.LayoutModifierNode as MeasuringModifier
import androidx.compose.ui.unit.Constraints as SizeConstraints
import androidx.compose.ui.unit.Density as ScreenDensity
import androidx.compose.ui.unit.IntSize as PackedSize

class SizeModifier(
    /** Provides the position at which the content is placed. */
    internal var sizeProvider: (ScreenDensity) -> PackedSize,
    /** Whether to place with placeWithLayer instead of placeRelativeWithLayer. */
    internal var fromSizeOnly: Boolean,
) : UiModifier.Node(), MeasuringModifier {

    override fun MeasuringScope.measure(
        measurable: MeasurableContent,
        constraints: SizeConstraints
    ): LayoutResult {
        // The content is measured with the incoming constraints unchanged.
        val placeable = measurable.measure(constraints)
        // The layout reports the content's own size, so the offset shifts drawing without changing
        // this node's size.
        return layout(placeable.width, placeable.height) {
            // The provider runs during placement, so each placement pass reads a fresh offset.
            val packedSize = sizeProvider(this@measure)
            val width = packedSize.width
            val height = packedSize.height
            // placeRelativeWithLayer mirrors x in right-to-left layouts, while placeWithLayer uses
            // x as given.
            if (fromSizeOnly) {
                placeable.placeWithLayer(width, height)
            } else {
                placeable.placeRelativeWithLayer(width, height)
            }
        }
    }
}
