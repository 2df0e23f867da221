package app

import android.graphics.Color

/**
 * Reads a color written as text ("#RRGGBB", "#AARRGGBB" or a color name) into its ARGB value.
 */
object ColorParser {
    fun parse(colorString: String): Int = Color.parseColor(colorString)
}
