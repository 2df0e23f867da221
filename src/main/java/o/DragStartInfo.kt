/*
 * Value type recording which pointer began a drag and where, with equality and hashing over both
 * fields so that equal starts compare equal.
 */
package o

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId

/**
 * Pointer [id] and [offset] at which a drag was started.
 */
public class DragStartInfo(public val id: PointerId, public val offset: Offset?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DragStartInfo) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (offset != other.offset) {
            return false
        }
        return true
    }

    /**
     * A null offset hashes as 0, which agrees with equals treating two null offsets as equal.
     */
    override fun hashCode(): Int = id.hashCode() * 31 + (offset?.hashCode() ?: 0)

    override fun toString(): String =
        "StartDrag(id=$id, offset=$offset)"

}
