/*
 * Chooses container and content colors by enabled state and gives instances value equality over
 * all four colors.
 */
package app

import androidx.compose.ui.graphics.Color

/**
 * Pair of colors (container and content) for the enabled and the disabled state.
 */
class StateColors(
    private val containerColor: Color,
    private val contentColor: Color,
    private val disabledContainerColor: Color,
    private val disabledContentColor: Color
) {
    /**
     * Passing false selects the disabled colors and true the first two given.
     */
    fun containerColor(enabled: Boolean) = if (enabled) containerColor else disabledContainerColor
    fun contentColor(enabled: Boolean) = if (enabled) contentColor else disabledContentColor

    /**
     * Two instances built from equal colors compare equal even when they are separate objects,
     * because all four colors are checked in turn.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StateColors) return false
        if (containerColor != other.containerColor) return false
        if (contentColor != other.contentColor) return false
        if (disabledContainerColor != other.disabledContainerColor) return false
        if (disabledContentColor != other.disabledContentColor) return false
        return true
    }
    /**
     * Combines the same four fields that equals compares, in the same order and with multiplier
     * 31, so equal instances hash alike. A field added to equals must be added here.
     */
    override fun hashCode(): Int {
        var result = containerColor.hashCode()
        result = 31 * result + contentColor.hashCode()
        result = 31 * result + disabledContainerColor.hashCode()
        result = 31 * result + disabledContentColor.hashCode()
        return result
    }
}
