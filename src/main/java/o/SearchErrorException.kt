/*
 * Span that shifts the text baseline by the font ascent times the multiplier, rounded up, both
 * when measuring and when drawing.
 */
package o

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import kotlin.math.ceil

open class SearchErrorException(
    private val multiplier: Float
) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) = updateDrawState(textPaint)

    override fun updateDrawState(textPaint: TextPaint) {
        // Ascent is negative, so a positive multiplier raises text: an ascent of -20 with
        // multiplier 0.5 adds -10.
        textPaint.baselineShift += ceil(textPaint.ascent() * multiplier).toInt()
    }
}
