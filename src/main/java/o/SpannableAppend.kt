package o

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan

/**
 * Appends [text] in the [Typeface] style [textStyle] (1 is bold) and with its colour's opacity
 * multiplied by [alpha], in the colour [normalColor] when one is given.
 */
fun SpannableStringBuilder.appendStyled(
    text: CharSequence,
    textStyle: Int = Typeface.NORMAL,
    alpha: Float = 1f,
    normalColor: Int? = null
): SpannableStringBuilder {
    val start = length
    append(text)
    if (normalColor != null) {
        setSpan(ForegroundColorSpan(normalColor), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (textStyle != Typeface.NORMAL) {
        setSpan(StyleSpan(textStyle), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (alpha < 1f) {
        setSpan(AlphaSpan(alpha), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

/**
 * Appends [drawable] as an image inside the text, of [size] (else of its bounds, or its own size
 * when it has none), aligned to the line as [verticalAlignment] says (a [DynamicDrawableSpan]
 * alignment: 0 bottom, 1 baseline, 2 centre). A missing drawable appends nothing.
 */
fun SpannableStringBuilder.appendIcon(
    drawable: Drawable?,
    size: IconSize? = null,
    verticalAlignment: Int = DynamicDrawableSpan.ALIGN_BOTTOM
): SpannableStringBuilder {
    if (drawable == null) {
        return this
    }
    if (size != null) {
        drawable.setBounds(0, 0, size.pixels, size.pixels)
    } else if (drawable.bounds.isEmpty) {
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    }
    val start = length
    append(" ")
    setSpan(ImageSpan(drawable, verticalAlignment), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * Text whose colour's opacity is multiplied by [alpha].
 */
private class AlphaSpan(private val alpha: Float) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        tp.alpha = (tp.alpha * alpha).toInt()
    }
}
