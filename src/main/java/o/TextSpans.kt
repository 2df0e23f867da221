package o

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan

/**
 * Append [text] drawn at [scale] times the size of the text around it.
 */
fun SpannableStringBuilder.appendScaled(text: CharSequence, scale: Float): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(RelativeSizeSpan(scale), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * `true` if the value is a number: not NaN and not infinite.
 */
fun Double.isValidNumber(): Boolean = !isNaN() && !isInfinite()

/**
 * Same as [appendScaled] (the export dialogs' name).
 */
fun SpannableStringBuilder.appendWithSize(text: CharSequence, scale: Float): SpannableStringBuilder =
    appendScaled(text, scale)
