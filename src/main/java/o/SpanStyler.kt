package o

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

/**
 * Styled text pieces.
 */
object SpanStyler {

    /**
     * Append [text] to [builder] at [relativeSize] of the text size, in the typeface [style] and
     * the [color] (0 for the view's own colour).
     */
    fun append(builder: SpannableStringBuilder, text: CharSequence?, relativeSize: Float, style: Int, color: Int) {
        if (text.isNullOrEmpty()) {
            return
        }
        val start = builder.length
        builder.append(text)
        val end = builder.length
        builder.setSpan(RelativeSizeSpan(relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (color != 0) {
            builder.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
