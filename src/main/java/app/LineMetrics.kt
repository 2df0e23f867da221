package app

import android.text.Layout

/**
 * Facts about a single line of a text layout.
 */
internal object LineMetrics {

    /**
     * The line was cut short and ends with an ellipsis, because the text did not fit.
     */
    @JvmStatic
    fun endsWithBreak(layout: Layout, line: Int): Boolean = layout.getEllipsisCount(line) > 0
}
