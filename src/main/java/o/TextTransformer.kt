package o

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.graphics.Typeface

/** Changes the look of texts. */
object TextTransformer {

    /** [text] in bold and the theme's highlight colour (a checked row's title). */
    fun highlight(text: CharSequence): CharSequence {
        val span = SpannableString(text)
        span.setSpan(ForegroundColorSpan(ThemeColors.highlight()), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(StyleSpan(Typeface.BOLD), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }
}
