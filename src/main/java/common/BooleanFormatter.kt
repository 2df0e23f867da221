package common

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.dradenia.locus.core.R
import o.AppContext

/**
 * Text of a yes/no state in a details table: the [text] coloured green when the state is
 * allowed, red when it is not.
 */
object BooleanFormatter {

    fun format(text: CharSequence, allowed: Boolean): CharSequence {
        val color = ContextCompat.getColor(AppContext.get(), if (allowed) R.color.green_dark else R.color.red_dark)
        return SpannableString(text).apply {
            setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
