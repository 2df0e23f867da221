package app

import android.graphics.Paint
import android.text.style.LineHeightSpan
import kotlin.math.ceil

/**
 * Span that gives a line the height [targetHeight], scaling the descent in proportion.
 */
internal class FixedLineHeightSpan(private val targetHeight: Float) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        v: Int,
        fm: Paint.FontMetricsInt,
    ) {
        val originHeight = fm.fontHeight()

        // A zero or negative height would break the ratio, so the metrics are left unchanged.
        if (originHeight <= 0) {
            return
        }
        // Example: target 20.3 becomes 21, height 14 and descent 4 give ratio 1.5, descent 6 and
        // ascent -15.
        val ceiledTargetHeight = ceil(targetHeight).toInt()
        val ratio = ceiledTargetHeight.toFloat() / originHeight // targetHeight / originHeight
        fm.descent = ceil(fm.descent * ratio.toDouble()).toInt() // descent * (targetHeight / originHeight)
        // Ascent comes from the rounded descent, so the line height is exactly the rounded target.
        fm.ascent = fm.descent - ceiledTargetHeight
    }
}

/** Height of a line of this font: descent less (the negative) ascent. */
private fun Paint.FontMetricsInt.fontHeight(): Int = descent - ascent
