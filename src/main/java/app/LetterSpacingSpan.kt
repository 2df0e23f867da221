/*
 * A span that applies one fixed letter spacing, in ems, to the text it covers.
 */
package app

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class LetterSpacingSpan(letterSpacing: Float) : MetricAffectingSpan() {
    private val letterSpacing: Float
    init {
        this.letterSpacing = letterSpacing
    }
    override fun updateDrawState(ds: TextPaint) {
        ds.letterSpacing = this.letterSpacing
    }
    /**
     * Measuring must use the same spacing as drawing, or the laid-out widths would not match the
     * drawn glyphs.
     */
    override fun updateMeasureState(paint: TextPaint) {
        paint.letterSpacing = this.letterSpacing
    }
}
