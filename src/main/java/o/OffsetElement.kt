/*
 * Pairs a width with a brush and gives the pair value equality, a hash and a text form, each
 * handling the width through FloatHelper.
 */
package o

import androidx.compose.ui.graphics.Brush

class OffsetElement(val width: Float, val brush: Brush) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OffsetElement) return false
        if (!FloatHelper.equalsFloat(this.width, other.width)) return false
        if (this.brush != other.brush) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the two hashes as width hash times 31 plus brush hash.
        return ((FloatHelper.hashFloat(this.width) * 31) + this.brush.hashCode())
    }

    override fun toString(): String {
        return "BorderStroke(width=" + (FloatHelper.toStringFloat(this.width) + ", brush=" + this.brush) + ')'
    }

}
