/*
 * Draws an item's content and then the overscroll effect over it. Equality, hash and text form
 * depend only on overscrollEffect, so the configure lambda never makes two instances differ.
 */
package o

/**
 * Draws the content and then lets [overscrollEffect] draw over it.
 */
private class ComposeRuntimeError(
    private val overscrollEffect: FillElement,
    configure: (AddEditRuleDialog) -> Unit,
) : ChangeStyleModeDialog(configure), NtripCasterParams {
    override fun draw(item: AvailableItem)  {
        item.drawContent()
        // This cast throws ClassCastException when item is not a VoucherDetail.
        overscrollEffect.drawOverscroll(item as VoucherDetail)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComposeRuntimeError) return false
        return overscrollEffect == other.overscrollEffect
    }

    override fun hashCode(): Int = overscrollEffect.hashCode()

    override fun toString(): String = "DrawOverscrollModifier(overscrollEffect=$overscrollEffect)"
}
