package o

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * Styled pieces of text.
 */
object Spans {

    /**
     * Appends [text] to [ssb] in the [Typeface] style [style] (such as [Typeface.ITALIC]) and the
     * colour [color].
     */
    @JvmStatic
    fun appendStyled(ssb: SpannableStringBuilder, text: CharSequence, style: Int, color: Int): SpannableStringBuilder {
        val start = ssb.length
        ssb.append(text)
        ssb.setSpan(StyleSpan(style), start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(color), start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }
}
