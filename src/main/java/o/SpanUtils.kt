package o

import android.text.SpannableStringBuilder

fun SpannableStringBuilder.appendSeparated(text: CharSequence, separator: String) {
    // Empty text adds nothing; the separator goes only between non-empty pieces, never first.
    if (text.isEmpty()) return
    if (isNotEmpty()) {
        append(separator)
    }
    append(text)
}

/**
 * Appending of styled text.
 */
object SpanUtils {

    /**
     * Append [text] to [builder] at [relativeSize] of the surrounding text, in the typeface style
     * [style] (a [android.graphics.Typeface] style, 0 for normal) and in [color] (0 keeps the
     * text's colour).
     */
    fun append(builder: SpannableStringBuilder, text: CharSequence, relativeSize: Float, style: Int, color: Int) {
        val start = builder.length
        builder.append(text)
        val end = builder.length
        val flags = android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        builder.setSpan(android.text.style.RelativeSizeSpan(relativeSize), start, end, flags)
        if (style != 0) {
            builder.setSpan(android.text.style.StyleSpan(style), start, end, flags)
        }
        if (color != 0) {
            builder.setSpan(android.text.style.ForegroundColorSpan(color), start, end, flags)
        }
    }
}
