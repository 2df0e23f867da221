package o

import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

/** Applies text appearance styles to text views. */
object TextStyles {

    fun apply(view: TextView, @StyleRes style: Int) {
        TextViewCompat.setTextAppearance(view, style)
    }

    /**
     * [text] styled as a whole: [typefaceStyle] as [android.graphics.Typeface]'s styles (1 bold),
     * [color] as its colour, 0 to keep the view's colour.
     */
    fun apply(text: CharSequence, typefaceStyle: Int, color: Int): CharSequence {
        val styled = android.text.SpannableString(text)
        val flags = android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        if (typefaceStyle != 0) {
            styled.setSpan(android.text.style.StyleSpan(typefaceStyle), 0, styled.length, flags)
        }
        if (color != 0) {
            styled.setSpan(android.text.style.ForegroundColorSpan(color), 0, styled.length, flags)
        }
        return styled
    }
}
