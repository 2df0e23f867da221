package o

import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat

/*
 * What the first commit's ColorUtils calls and no file holds: its text styling and the icon it
 * draws from a drawable resource.
 */

/**
 * Appends [htmlText] (its HTML markup read as styled text) in the typeface style [textStyle] and
 * the colour [textColor] (0: none), as a centred paragraph with [centeredAlignment]. Images of
 * the markup are not loaded, so [imageSizeScaleFactor] and [useLinkMovementMethod] (a text
 * view's concern) change nothing here.
 */
fun SpannableStringBuilder.appendTextImpl(htmlText: CharSequence, imageSizeScaleFactor: Float = 1f, textStyle: Int = 0,
        textColor: Int = 0, centeredAlignment: Boolean = false, useLinkMovementMethod: Boolean = false): SpannableStringBuilder {
    val text = if (htmlText is String && HtmlFormatter.canFormat(htmlText)) HtmlFormatter.format(htmlText) else htmlText
    val start = length
    append(text)
    if (length == start) return this
    if (textColor != 0) setSpan(ForegroundColorSpan(textColor), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (textStyle != 0) setSpan(StyleSpan(textStyle), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (centeredAlignment) setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/** This text in the typeface style [textStyle] and the colour [textColor] (0: none). */
fun CharSequence.styleText(textStyle: Int = 0, textColor: Int = 0): CharSequence =
    SpannableStringBuilder().appendTextImpl(this, textStyle = textStyle, textColor = textColor)

/** An icon of the app's drawable resource [resId]. */
class CompositeUnion private constructor(private val resId: Int) {

    /** The icon's drawable, at its own size. */
    fun drawable(): Drawable = ContextCompat.getDrawable(AppContext.context, resId)!!

    /** The icon at [size]. */
    fun iconFor(size: ImageSize): Drawable = DrawableResizer.applyScanner(drawable(), size)

    companion object {
        fun create(resId: Int) = CompositeUnion(resId)
    }
}
