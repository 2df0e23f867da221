/*
 * Sets the paint's letter spacing to the fixed value divided by text size times horizontal scale,
 * for both drawing and measuring.
 */
package app

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class LetterSpacingSpan(private val letterSpacing: Float) : MetricAffectingSpan() {
    private fun applyLetterSpacing(paint: TextPaint) {
        val hintedFontSize: Float = paint.textSize * paint.textScaleX
        // A zero size keeps the old spacing. For example, 2 at size 20 and scale 1 gives 0.1.
        if (hintedFontSize != 0.0f) {
            paint.letterSpacing = letterSpacing / hintedFontSize
        }
    }

    public override fun updateDrawState(tp: TextPaint) {
        applyLetterSpacing(tp)
    }

    public override fun updateMeasureState(p: TextPaint) {
        applyLetterSpacing(p)
    }
}
