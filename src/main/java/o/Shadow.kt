/*
 * Immutable shadow description with value equality: equals and hashCode both use color, offset and
 * blurRadius, so equal shadows hash alike. The defaults give a black shadow with zero offset and
 * no blur.
 */
package o

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

class Shadow(
    val color: Color = Color(0xFF000000),
    val offset: Offset = Offset.Zero,
    val blurRadius: Float = 0.0f
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Shadow) return false
        if (color != other.color) return false
        if (offset != other.offset) return false
        if (blurRadius != other.blurRadius) return false
        return true
    }

    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + offset.hashCode()
        result = 31 * result + blurRadius.hashCode()
        return result
    }

    override fun toString(): String {
        return "Shadow(color=$color, " +
                "offset=$offset, " +
                "blurRadius=$blurRadius)"
    }

    companion object {
        /**
         * defaultShadow hands out this one shared instance instead of creating a new Shadow on
         * each call.
         */
        private val DEFAULT = Shadow(blurRadius = 0.0f)

        fun defaultShadow() = DEFAULT
    }
}
