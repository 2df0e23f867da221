package o

import android.graphics.Color

/**
 * Styles used when a track has none of its own.
 */
object StyleDefaults {

    /** Line color of the default track style. */
    private val LINE_COLOR = Color.rgb(0x1E, 0x63, 0xD6)

    /** Line width of the default track style. */
    private const val LINE_WIDTH = 6.0f

    /** A new default track style: a solid blue line. */
    fun getDefaultStyle(): GeoDataStyle = GeoDataStyle("default").apply {
        setLineStyle(LINE_COLOR, LINE_WIDTH)
    }
}
