package o

import android.graphics.Paint
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

/** Applies text appearance styles to text views. */
object TextStyles {

    /** [text] (empty for null), in bold when [bold]. */
    @JvmStatic
    fun format(text: CharSequence?, bold: Boolean): CharSequence {
        val str = text ?: ""
        return if (bold) apply(str, android.graphics.Typeface.BOLD, 0) else str
    }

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

    /**
     * Makes [text] a filled paint in [textColor] and [outline] a stroke round the same glyphs in
     * [outlineColor] (3 dp wide, as the map's text outlines), both anti-aliased; the outline is
     * drawn first and the text over it.
     */
    @JvmStatic
    fun applyTextStyle(text: Paint, outline: Paint, textColor: Int, outlineColor: Int) {
        text.isAntiAlias = true
        text.style = Paint.Style.FILL
        text.color = textColor
        outline.isAntiAlias = true
        outline.style = Paint.Style.STROKE
        outline.color = outlineColor
        outline.strokeWidth = `access$300`.read(3.0f)
    }
}
