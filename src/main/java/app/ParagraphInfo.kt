/*
 * Converts positions between one paragraph's own coordinates and those of the whole text.
 * Character offsets shift by startIndex, line numbers by startLineIndex, and y values by top. x is
 * never shifted, so paragraphs are treated as stacked vertically. Two objects are equal when all
 * seven constructor values match.
 */
package app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.Paragraph
import o.PackedPoint

/**
 * Paragraph with its position in the whole text: character and line index ranges and vertical bounds.
 */
class ParagraphInfo(val paragraph: Paragraph,
                    val startIndex: Int,
                    val endIndex: Int,
                    val startLineIndex: Int,
                    val endLineIndex: Int,
                    val top: Float,
                    val bottom: Float) {
    /**
     * For example, startIndex 10 and endIndex 20 give textLength 10.
     */
    val textLength: Int get() = endIndex - startIndex

    /**
     * The value is clamped to startIndex..endIndex, with the end included, before the shift. With
     * range 10..20, an input of 25 gives 10 and an input of 3 gives 0.
     */
    fun coerceToLocal(globalIndex: Int): Int {
        return globalIndex.coerceIn(startIndex, endIndex) - startIndex
    }

    fun toGlobalIndex(localIndex: Int): Int = localIndex + startIndex

    fun toLocalLine(lineIndex: Int): Int = lineIndex - startLineIndex

    fun toGlobalLine(lineIndex: Int): Int = lineIndex + startLineIndex

    fun toGlobalY(localY: Float): Float = localY + top

    fun toLocalY(globalY: Float): Float = globalY - top

    /**
     * Only the y half of the packed point moves, by top. For example, a local (4, 7) with top 100
     * becomes (4, 107).
     */
    fun transformPacked(localPosition: Long): Long {
        return PackedPoint.of(
            PackedPoint.x(localPosition),
            PackedPoint.y(localPosition) + top
        )
    }

    /**
     * Rect.translate returns a new Rect and leaves localId unchanged.
     */
    fun transformId(localId: Rect) = localId.translate(
        Offset(0f, top)
    )

    /**
     * Unlike transformId, this moves the caller's Path in place and returns that same object.
     */
    fun transformPayment(localPath: Path): Path {
        localPath.translate(
            Offset(0f, top)
        )
        return localPath
    }

    /**
     * Both ends move by startIndex. With startIndex 10, a local range 2..5 becomes 12..15.
     */
    fun transformRange(localRange: Long): Long {
        return PackedTextRange.of(
            toGlobalIndex(PackedTextRange.start(localRange)),
            toGlobalIndex(PackedTextRange.end(localRange))
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphInfo) return false

        if (paragraph != other.paragraph) return false
        if (startIndex != other.startIndex) return false
        if (endIndex != other.endIndex) return false
        if (startLineIndex != other.startLineIndex) return false
        if (endLineIndex != other.endLineIndex) return false
        // compareTo is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This keeps
        // equals consistent with Float.hashCode.
        if (top.compareTo(other.top) != 0) return false
        if (bottom.compareTo(other.bottom) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paragraph.hashCode()
        result = 31 * result + startIndex
        result = 31 * result + endIndex
        result = 31 * result + startLineIndex
        result = 31 * result + endLineIndex
        result = 31 * result + top.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParagraphInfo(paragraph=$paragraph, startIndex=$startIndex, endIndex=$endIndex, " +
            "startLineIndex=$startLineIndex, endLineIndex=$endLineIndex, " +
            "top=$top, bottom=$bottom)"
    }
}
