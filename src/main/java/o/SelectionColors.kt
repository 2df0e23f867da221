package o

import android.graphics.Color

/**
 * Colours of the points of a map selection (see SelectionPointRenderer).
 */
object SelectionColors {
    /** Selected points. */
    val pointColor: Int = Color.rgb(0, 120, 215)
    /** The first selected point. */
    val selectedColor: Int = Color.rgb(0, 160, 60)
    /** Points that are not selected. */
    val lineColor: Int = Color.GRAY
    /** The point at the selected index. */
    val fillColor: Int = Color.rgb(230, 80, 0)
}
