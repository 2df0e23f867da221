package app

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.ResolvedTextDirection

/**
 * The text direction at an offset of a laid out text.
 */
object PositionFactory {

    /**
     * On an empty line the paragraph's direction, elsewhere the direction of the bidi run holding
     * the offset.
     */
    fun create(layout: TextLayoutResult, offset: Int): ResolvedTextDirection {
        return if (isEmptyLine(layout, offset)) {
            layout.getParagraphDirection(offset)
        } else {
            layout.getBidiRunDirection(offset)
        }
    }

    /**
     * A line of one offset only: the offsets just before and just after lie on other lines (or
     * past the text's ends). An empty text counts as an empty line.
     */
    private fun isEmptyLine(layout: TextLayoutResult, offset: Int): Boolean {
        val text = layout.layoutInput.text
        if (text.isEmpty()) return true
        val line = layout.getLineForOffset(offset)
        return (offset == 0 || line != layout.getLineForOffset(offset - 1)) &&
            (offset == text.length || line != layout.getLineForOffset(offset + 1))
    }
}
