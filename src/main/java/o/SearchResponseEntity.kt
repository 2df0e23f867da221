package o

import androidx.compose.ui.layout.LayoutElement

object SearchResponseEntity {

    /**
     * The new layout element goes after base's existing chain, and measure runs for it.
     */
    @JvmStatic
    fun attach(
        base: UiModifier,
        measure: (LayoutContext, LayoutChild, SizeLimits) -> LayoutOutcome
    ): UiModifier = base.chain(LayoutElement(measure))
}
