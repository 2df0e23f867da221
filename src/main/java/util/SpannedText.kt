/*
 * Builds styled Android text. styled puts one sequence into a fresh builder through appendTo.
 * appendTo appends the text and spans it only for each parameter that differs from its default.
 * appendImage turns a Drawable, Bitmap or resource Int into an AlignedImageSpan inserted through
 * SpanUtils. appendDrawable and appendBitmap put optional text after that image.
 */
package util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import com.dradenia.android.utils.base.TypefaceSpanEx

fun CharSequence.styled(
    size: Float = 1f,
    typeface: Typeface = TextWrapper.typeface(),
    style: Int = Typeface.NORMAL,
    color: Int = Color.TRANSPARENT,
    strike: Boolean = false,
    superscript: Boolean = false
): CharSequence {
    // Init builder
    val builder = SpannableStringBuilder()

    builder.appendTo(this, size, typeface, style, color, strike, superscript)

    return builder
}

fun SpannableStringBuilder.appendTo(
    sequence: CharSequence,
    size: Float = 1f,
    typeface: Typeface = TextWrapper.typeface(),
    style: Int = Typeface.NORMAL,
    color: Int = Color.TRANSPARENT,
    strike: Boolean = false,
    superscript: Boolean = false,
    prefix: String = ""
): SpannableStringBuilder {
    // Empty input adds nothing, not even the prefix, so no zero-length spans are created.
    if (sequence.isEmpty()) {
        return this
    }

    // The prefix goes only between pieces, never before the first one: appending "a" and then "b"
    // with prefix ", " gives "a, b".
    if (isNotEmpty()) {
        append(prefix)
    }
    // start is taken after the prefix, so the spans below cover only the sequence itself.
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later outside them.
    val start = length
    append(sequence)
    // Each default value acts as "no span". Size 1f adds no RelativeSizeSpan, and a TRANSPARENT
    // colour can never be applied as a ForegroundColorSpan.
    if (size != 1f) {
        setSpan(
            RelativeSizeSpan(size),
            start,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    if (color != Color.TRANSPARENT) {
        setSpan(
            ForegroundColorSpan(color),
            start,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // Only a typeface different from TextWrapper's default gets a span, so default text stays
    // unspanned.
    if (typeface != TextWrapper.typeface()) {
        setSpan(
            TypefaceSpanEx(typeface),
            start,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    if (style != Typeface.NORMAL) {
        setSpan(
            StyleSpan(style),
            start,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    if (strike) {
        setSpan(
            StrikethroughSpan(),
            start,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    if (superscript) {
        setSpan(
            SuperscriptSpan(),
            start,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return this
}

fun SpannableStringBuilder.appendImage(
    source: Any?,
    scaleMode: ScaleMode? = null,
    verticalAlignment: Int = ImageSpan.ALIGN_CENTER
): SpannableStringBuilder {
    // Prepare input drawable
    val drawable = when (source) {
        is Drawable -> if (scaleMode != null) {
            // A Drawable is scaled only when a mode is given. Otherwise it is inserted unchanged.
            DrawableScaler.scale(source, scaleMode)
        } else {
            source
        }
        is Bitmap -> BitmapDrawables.toDrawable(source, scaleMode)
        is Int ->
            DrawableResources.load(source)
                .scale(scaleMode)
                .build()
        else -> {
            // Null or unsupported sources are logged and nothing is appended.
            Logger.w{"appendImage($source), incorrect parameters"}
            return this
        }
    }

    // Insert image to text
    SpanUtils.append(this, AlignedImageSpan(drawable, verticalAlignment), " ")
    return this
}

/**
 * With a null drawable, appendImage only logs. Any non-blank sequence is still appended after a
 * space.
 */
fun SpannableStringBuilder.appendDrawable(
    drawable: Drawable?,
    sequence: CharSequence?,
    verticalAlignment: Int
): SpannableStringBuilder {
    // Insert image to text
    appendImage(drawable, verticalAlignment = verticalAlignment)

    // Append sequence
    if (sequence != null && !sequence.isBlank()) {
        // Blank or null text is skipped. Otherwise a space separates it from the image.
        append(" ").append(sequence)
    }

    return this
}

fun SpannableStringBuilder.appendBitmap(
    bitmap: Bitmap?,
    sequence: CharSequence?,
    verticalAlignment: Int = ImageSpan.ALIGN_CENTER
): SpannableStringBuilder {
    // A null bitmap becomes a null drawable, so only the text is added. Non-null bitmaps are
    // converted with ScaleMode.DEFAULT.
    return appendDrawable(
        if (bitmap != null) BitmapDrawables.toDrawable(bitmap, ScaleMode.DEFAULT) else null,
        sequence,
        verticalAlignment
    )
}
