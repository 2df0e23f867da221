package o

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Text helpers of the map popups: a title in a typeface style, an icon within a text.
 */
object UiUtils {

    /**
     * [text] with the typeface [style] ([Typeface.BOLD] is 1) from position [start] to its end.
     */
    fun formatText(text: CharSequence, style: Int, start: Int): CharSequence {
        val sb = SpannableStringBuilder(text)
        if (style != Typeface.NORMAL && start < sb.length) {
            sb.setSpan(StyleSpan(style), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }

    /**
     * Appends the drawable [resId] to [builder] as an icon the height of the text line.
     */
    fun appendIcon(builder: SpannableStringBuilder, @DrawableRes resId: Int) {
        val drawable = ContextCompat.getDrawable(AppContext.get(), resId) ?: return
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val start = builder.length
        // a single space carries the icon
        builder.append(" ")
        builder.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Sets the enabled state of [view] and, for a group, of every view within it.
     */
    fun setEnabled(view: android.view.View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                setEnabled(view.getChildAt(i), enabled)
            }
        }
    }
}
