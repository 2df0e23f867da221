/*
 * A WindowInsets implementation whose four sides come from a Compose mutable state, so writing
 * insets notifies anything that read them through the state. Density and layout direction are
 * ignored. Each side is returned exactly as stored, so left stays left even in right-to-left
 * layouts. The name appears only in toString.
 */
package o

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.graphics.Insets

/**
 * A [WindowInsets] implementation that keeps its [Insets] in a mutable state.
 */
class MutableInsets(
    initial: Insets,
    private val name: String
) : WindowInsets {
    private val state = mutableStateOf(initial)
    var insets: Insets
        get() = state.value
        set(value) {
            state.value = value
        }

    override fun getBottom(density: Density): Int = insets.bottom

    override fun getLeft(density: Density, layoutDirection: LayoutDirection): Int {
        return insets.left
    }

    override fun getRight(density: Density, layoutDirection: LayoutDirection): Int {
        return insets.right
    }

    override fun getTop(density: Density): Int = insets.top

    /**
     * Equality and hashCode use only the current insets, not the name. Setting new insets
     * therefore changes both.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is MutableInsets) {
            return false
        }

        return insets == other.insets
    }

    override fun hashCode(): Int = insets.hashCode()

    override fun toString(): String {
        return "$name(left=${insets.left}, top=${insets.top}, " +
                "right=${insets.right}, bottom=${insets.bottom})"
    }
}
