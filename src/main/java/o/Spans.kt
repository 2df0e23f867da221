package o

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.style.ImageSpan

/**
 * Styled pieces of text.
 */
object Spans {

    /**
     * Appends [text] to [ssb] in the [Typeface] style [style] (such as [Typeface.ITALIC]) and the
     * colour [color].
     */
    @JvmStatic
    fun appendStyled(ssb: SpannableStringBuilder, text: CharSequence, style: Int = Typeface.NORMAL, color: Int): SpannableStringBuilder {
        val start = ssb.length
        ssb.append(text)
        ssb.setSpan(StyleSpan(style), start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(color), start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    /**
     * Appends [drawable] to [ssb] as an image in the text line, with [padding] pixels of space
     * on each side of it.
     */
    @JvmStatic
    fun appendImage(ssb: SpannableStringBuilder, drawable: Drawable, padding: Int = 0): SpannableStringBuilder {
        val image = if (padding > 0) InsetDrawable(drawable, padding, 0, padding, 0) else drawable
        if (image.bounds.isEmpty) {
            image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
        }
        val start = ssb.length
        ssb.append("\uFFFC")
        ssb.setSpan(ImageSpan(image, ImageSpan.ALIGN_BASELINE), start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }
}
