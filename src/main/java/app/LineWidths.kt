package app

import android.graphics.Paint
import android.text.Layout
import kotlin.math.abs

/**
 * Empty widths on the two sides of an ellipsized line, which the layout leaves when the line is
 * drawn shorter than the text it stands for.
 */
internal object LineWidths {

    private const val ELLIPSIS = "\u2026"

    /**
     * Width left empty before a left-to-right ellipsized line that starts left of the layout;
     * 0 for any other line.
     */
    @JvmStatic
    fun leadingWidth(layout: Layout, line: Int, paint: Paint): Float {
        val lineLeft = layout.getLineLeft(line)
        if (!LineMetrics.endsWithBreak(layout, line) ||
            layout.getParagraphDirection(line) != Layout.DIR_LEFT_TO_RIGHT || lineLeft >= 0f
        ) {
            return 0f
        }
        val ellipsisOffset = layout.getLineStart(line) + layout.getEllipsisStart(line)
        val length = (layout.getPrimaryHorizontal(ellipsisOffset) - lineLeft) + paint.measureText(ELLIPSIS)
        return abs(lineLeft) + (layout.width - length) / divisor(layout, line)
    }

    /**
     * Width left empty after a right-to-left ellipsized line that ends right of the layout;
     * 0 for any other line.
     */
    @JvmStatic
    fun trailingWidth(layout: Layout, line: Int, paint: Paint): Float {
        val lineRight = layout.getLineRight(line)
        if (!LineMetrics.endsWithBreak(layout, line) ||
            layout.getParagraphDirection(line) != Layout.DIR_RIGHT_TO_LEFT || layout.width >= lineRight
        ) {
            return 0f
        }
        val ellipsisOffset = layout.getLineStart(line) + layout.getEllipsisStart(line)
        val length = (lineRight - layout.getPrimaryHorizontal(ellipsisOffset)) + paint.measureText(ELLIPSIS)
        return (layout.width - lineRight) - (layout.width - length) / divisor(layout, line)
    }

    // A centred line shares its empty width between both sides.
    private fun divisor(layout: Layout, line: Int): Int =
        if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_CENTER) 2 else 1
}
