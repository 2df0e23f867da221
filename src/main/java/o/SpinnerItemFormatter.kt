package o

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/** Texts of menu rows. */
object SpinnerItemFormatter {

    /** [text] in bold, as the row of the current choice. */
    fun highlight(text: CharSequence): CharSequence = SpannableString(text).apply {
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
