/*
 * Wraps an integer icon type as a Compose PointerIcon whose equality, hash code and string form
 * all depend only on that type.
 */
package o

import androidx.compose.ui.input.pointer.PointerIcon

class AndroidPointerIcon(
    val type: Int,
) : PointerIcon {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AndroidPointerIcon
        return type == other.type
    }

    override fun hashCode(): Int = type

    override fun toString(): String = "AndroidPointerIcon(type=$type)"
}
