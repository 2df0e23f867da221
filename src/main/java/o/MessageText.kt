package o

import android.content.Context
import androidx.annotation.StringRes

/**
 * A text to show, given as a string resource or as the text itself.
 */
sealed class MessageText {

    abstract fun get(context: Context): CharSequence

    class FromRes(@StringRes val resId: Int) : MessageText() {
        override fun get(context: Context): CharSequence = context.getString(resId)
    }

    class FromText(val text: CharSequence) : MessageText() {
        override fun get(context: Context): CharSequence = text
    }
}
