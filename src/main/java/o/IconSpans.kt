package o

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/** Small icons inside texts. */
object IconSpans {

    /** Appends the drawable [iconRes] to [text] as an inline icon. */
    fun addIcon(text: SpannableStringBuilder, @DrawableRes iconRes: Int): SpannableStringBuilder {
        val start = text.length
        text.append(" ")
        text.setSpan(ImageSpan(AppContext.context, iconRes, ImageSpan.ALIGN_BOTTOM),
                start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
