/*
 * Tracks the insets and visibility of one WindowInsetsCompat type in Compose state, so code
 * reading the side getters picks up changes. Update copies both values only when the mask is zero
 * or includes this type. Equality and hash use the type alone, so instances with different names
 * or values can compare equal.
 */
package app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf as mutableValueOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Density as ScreenDensity
import androidx.compose.ui.unit.LayoutDirection as HorizontalDirection
import androidx.core.graphics.Insets as InsetValues
import androidx.core.view.WindowInsetsCompat

/**
 * Insets of one inset type, kept in observable state.
 */
internal class TypedWindowInsets(
    private val type: Int,
    private val name: String
) : InsetsSource {
    var insets by mutableValueOf(InsetValues.NONE)

    private var isVisible by mutableValueOf(true)

    /**
     * Density and direction are ignored; each side returns the stored pixel value unchanged.
     */
    override fun left(
        density: ScreenDensity,
        direction: HorizontalDirection
    ): Int = insets.left

    override fun top(density: ScreenDensity): Int = insets.top

    override fun right(density: ScreenDensity, direction: HorizontalDirection): Int = insets.right

    override fun bottom(density: ScreenDensity): Int = insets.bottom

    /**
     * Example: with type 8, mask 9 gives 9 and 8 = 8, so it updates; mask 2 gives 0 and is
     * skipped.
     */
    fun update(windowInsets: WindowInsetsCompat, typeMask: Int) {
        // A zero mask updates every type
        if (typeMask == 0 || (typeMask and type) != 0) {
            insets = windowInsets.getInsets(type)
            isVisible = windowInsets.isVisible(type)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypedWindowInsets) return false
        return type == other.type
    }

    override fun hashCode(): Int = type

    override fun toString(): String =
        "$name(" +
            "${insets.left}, " +
            "${insets.top}, " +
            "${insets.right}, " +
            "${insets.bottom})"
}
