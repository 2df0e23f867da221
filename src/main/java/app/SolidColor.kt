/*
 * A Compose brush that paints a single color. applyTo folds the requested alpha into the color's
 * own alpha and clears any shader. Equality and hashing depend on the color alone.
 */
package app

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint

class SolidColor(val value: Color) : Brush() {
    override fun applyTo(size: Size, p: Paint, alpha: Float) {
        // Paint alpha is reset to 1 because the opacity travels in the color; for example, a color
        // alpha of 0.8 with alpha 0.5 gives 0.4.
        p.alpha = 1.0f
        p.color = if (alpha == 1.0f) value else value.copy(alpha = value.alpha * alpha)
        // Clears any shader already on the paint so it cannot override the color.
        if (p.shader != null) {
            p.shader = null
        }
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SolidColor) {
            return false
        }
        if (this.value != other.value) {
            return false
        }
        return true
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append("SolidColor")
            append("(value=")
            append(value)
            append(")")
        }.toString()
    }
}
