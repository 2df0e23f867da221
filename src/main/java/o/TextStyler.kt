package o

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Coloured texts.
 */
object TextStyler {

    /** HTML [text] in [color], as the map download's messages are shown. */
    @JvmStatic
    fun colorize(text: String, color: Int): String =
        "<font color=\"#" + String.format("%06X", color and 0xFFFFFF) + "\">" + text + "</font>"

    /** [text] in [color] from index [start] to its end. */
    @JvmStatic
    fun colorize(text: CharSequence, start: Int, color: Int): CharSequence {
        val result = SpannableString(text)
        if (start < text.length) {
            result.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }
}
