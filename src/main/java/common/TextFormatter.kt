package common

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/** Texts shown in a typeface style (bold, italic) inside a message. */
object TextFormatter {

    /** [text] in the typeface [style] (android.graphics.Typeface.BOLD ...). */
    fun format(text: CharSequence, style: Int): CharSequence =
        SpannableString(text).apply { setSpan(StyleSpan(style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /** [text] with its HTML markup (<b>, <br> ...) shown as styles. */
    fun format(text: CharSequence): CharSequence = o.HtmlUtils.fromHtml(text.toString())
}
