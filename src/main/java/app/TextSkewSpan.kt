package app

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * A span class used for oblique text.
 */
open class TextSkewSpan(
    /**
     * TextSkewSpan span constructor
     * @param x Amount of skew
     */
    private val x: Float,
) : MetricAffectingSpan() {
    /**
     * Apply text skew to the paint
     */
    override fun updateDrawState(drawState: TextPaint) {
        // Adds to the paint's current skew, so overlapping skew spans accumulate.
        drawState.textSkewX += x
    }

    /**
     * Apply text skew to the paint
     */
    override fun updateMeasureState(mPaint: TextPaint) {
        // Measuring applies the same skew, so layout widths match the slanted drawing.
        mPaint.textSkewX += x
    }
}
