/*
 * Leading-margin span that reserves no margin. When drawing the last line of a layout that ends
 * with a break, it shifts the canvas right by that line's leading and trailing widths added
 * together.
 */
package app

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan

class LastLineShiftSpan : LeadingMarginSpan {
    /**
     * No-op
     */
    override fun getLeadingMargin(first: Boolean): Int {
        // Returning 0 leaves the text layout unchanged, so the shift happens only at draw time.
        return 0
    }

    override fun drawLeadingMargin(
        canvas: Canvas?, paint: Paint?, left: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence?,
        start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        if (layout != null && paint != null) {
            val ls: Int = layout.getLineForOffset(start)
            // only the last line is shifted, by the widths measured on it
            if (ls == layout.lineCount - 1 && LineMetrics.endsWithBreak(layout, ls)) {
                val wsWidth: Float = LineWidths.leadingWidth(layout, ls, paint) + LineWidths.trailingWidth(layout, ls, paint)
                if (wsWidth != 0.0f) {
                    canvas!!.translate(wsWidth, 0f)
                }
            }
        }
    }
}
