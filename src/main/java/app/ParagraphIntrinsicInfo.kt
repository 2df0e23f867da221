/*
 * Pairs a ParagraphIntrinsics with the character range it covers in the whole text. Two objects
 * are equal when all three values match, and hashCode and toString use the same three fields.
 */
package app

import androidx.compose.ui.text.ParagraphIntrinsics

class ParagraphIntrinsicInfo(
    val intrinsics: ParagraphIntrinsics,
    val startIndex: Int,
    val endIndex: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphIntrinsicInfo) return false

        if (intrinsics != other.intrinsics) return false
        if (startIndex != other.startIndex) return false
        if (endIndex != other.endIndex) return false

        return true
    }

    /**
     * The 31-multiplier hash is built from the same three fields that equals compares, so equal
     * objects hash alike.
     */
    override fun hashCode(): Int {
        var result = intrinsics.hashCode()
        result = 31 * result + startIndex
        result = 31 * result + endIndex
        return result
    }

    override fun toString(): String {
        return "ParagraphIntrinsicInfo(intrinsics=$intrinsics, " +
            "startIndex=$startIndex, endIndex=$endIndex)"
    }
}
