package o

import android.graphics.Color

/**
 * Defaults of the labels drawn over the map and the line previews: dark text over a light outline,
 * and the line state with its symbols hidden ([LineStyle.state]).
 */
object LabelDefaults {

    fun getTextColor(): Int = Color.BLACK

    fun getShadowColor(): Int = Color.WHITE

    fun getHiddenState(): Boolean = false
}
