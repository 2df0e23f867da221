package o

import android.text.SpannableStringBuilder

/**
 * Makes text smaller than the text around it.
 */
object TextShrinker {

    /**
     * [text] drawn at [scale] times the size of the text around it.
     */
    @JvmStatic
    fun shrink(text: CharSequence, scale: Float): CharSequence {
        return SpannableStringBuilder().appendScaled(text, scale)
    }
}
