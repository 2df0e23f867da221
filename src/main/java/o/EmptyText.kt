package o

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan

/**
 * Texts of an empty list's state view.
 */
object EmptyText {

    /** Text of string [textRes]; an [action] stands in place of the "X" of the text. */
    class Text @JvmOverloads constructor(val textRes: Int, val action: Action? = null) {

        fun resolve(context: Context): CharSequence {
            val text = context.getString(textRes)
            val icon = action as? Action.Icon ?: return text
            val at = text.indexOf('X')
            if (at < 0) return text
            val res = SpannableStringBuilder(text)
            res.setSpan(ImageSpan(context, icon.iconRes, ImageSpan.ALIGN_BOTTOM),
                at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return res
        }
    }

    /** What a text points the user to. */
    sealed class Action {
        /** The button with icon [iconRes]. */
        class Icon(val iconRes: Int) : Action()
    }
}
