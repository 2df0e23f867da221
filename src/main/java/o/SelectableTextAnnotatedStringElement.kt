/*
 * Provides two clip modifiers, built once, whose outlines extend the clipped bounds by 30 display
 * units on one axis only. Content may overflow on that axis and stays clipped on the other.
 * clipForAxis attaches one of the two clips to a modifier.
 */
package o

@Suppress("ObjectPropertyName")
object SelectableTextAnnotatedStringElement {
    /**
     * Kept in display units and converted by the DensityScale on every createOutline call, so the
     * extra pixels follow density.
     */
    private val write = DisplayUnit.of(30.0f)

    // Clip that lets content overflow vertically by the extra amount.
    private val read = ClipHelper.read(
        UiModifier.Empty,
        object : OutlineShape {
            override fun createOutline(
                l: Long,
                direction: Direction,
                scale: DensityScale
            ): PrePurchaseParamsResponse {
                // Example: if the scale turns 30 units into 60 pixels and the height is 200, the
                // bounds run vertically from -60 to 260, and the left edge stays at 0.
                val f = scale.write(SelectableTextAnnotatedStringElement.write())
                val bounds = Bounds(
                    0.0f,
                    -f,
                    UserProfileDto.read(l),
                    UserProfileDto.height(l) + f
                )
                return PrePurchaseParamsResponse.BoundsOutline(bounds)
            }
        }
    )

    // Clip that lets content overflow horizontally by the extra amount.
    private val horizontalClip = ClipHelper.read(
        UiModifier.Empty,
        object : OutlineShape {
            override fun createOutline(
                l: Long,
                direction: Direction,
                scale: DensityScale
            ): PrePurchaseParamsResponse {
                val f = scale.write(SelectableTextAnnotatedStringElement.write())
                val bounds = Bounds(
                    -f,
                    0.0f,
                    UserProfileDto.read(l) + f,
                    UserProfileDto.height(l)
                )
                return PrePurchaseParamsResponse.BoundsOutline(bounds)
            }
        }
    )

    fun clipForAxis(
        modifier: UiModifier,
        axis: Axis
    ): UiModifier {
        // Vertical selects the clip widened left and right; any other axis selects the clip
        // widened top and bottom.
        return modifier.combine(
            if (axis == Axis.Vertical) horizontalClip else read
        )
    }

    fun write(): Float = write
}
