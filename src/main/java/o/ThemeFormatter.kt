package o

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Look of the names in the theme menus.
 */
object ThemeFormatter {

    /** [text] in bold: the entry in use. */
    fun highlight(text: CharSequence): CharSequence {
        val result = SpannableString(text)
        result.setSpan(StyleSpan(Typeface.BOLD), 0, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return result
    }
}
