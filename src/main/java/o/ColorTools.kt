package o

import android.graphics.Color

/** Colour helpers the marker styles use: a colour read from its text form, and its alpha. */
object ColorTools {

    /** The colour written as [text] ("#aarrggbb", "#rrggbb" or a colour name); [defaultColor] when it can't be read. */
    fun parseColor(text: String?, defaultColor: Int): Int {
        if (text.isNullOrEmpty()) {
            return defaultColor
        }
        return try {
            Color.parseColor(text)
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }

    /** The alpha (0-255) of [color]. */
    fun getAlpha(color: Int): Int = Color.alpha(color)
}
