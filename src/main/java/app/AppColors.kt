package app

import androidx.compose.ui.graphics.Color

/**
 * Predefined colors.
 */
object AppColors {

    /** The colours under the name the track layer (o/TrackMarksLayer.kt) reads them. */
    @JvmStatic
    val current: AppColors get() = this

    /** Background of a track's start marker. */
    fun startColor(): Int = colorGreen

    /** Background of a track's end marker. */
    fun endColor(): Int = colorRed

    /** Colors of a good, a doubtful and a bad state (a web service's availability). */
    val colorGreen: Int = android.graphics.Color.rgb(0x43, 0xA0, 0x47)
    val colorOrange: Int = android.graphics.Color.rgb(0xFB, 0x8C, 0x00)
    val colorRed: Int = android.graphics.Color.rgb(0xE5, 0x39, 0x35)

    /** Colors of a good and a bad result (the map download's messages). */
    val positive: Int get() = colorGreen
    val negative: Int get() = colorRed

    private val DARK_RED = RgbaColor(0.2f, 0f, 0f, 1f)
    /**
     * PURPLE is the only entry whose last component is not 1; it uses 0.15.
     */
    private val PURPLE = RgbaColor(0.3f, 0f, 0.8f, 0.15f)

    /**
     * Every call returns the same DARK_RED instance.
     */
    fun defaultColor(): RgbaColor {
        return DARK_RED
    }

    private val GREEN = RgbaColor(0.05f, 0.7f, 0.1f, 1f)
    private val WINE = RgbaColor(0.4f, 0f, 0.2f, 1f)
    private val VIOLET = RgbaColor(0.4f, 0f, 1f, 1f)
    private val NAVY = RgbaColor(0f, 0f, 0.2f, 1f)

    private val BLUE = RgbaColor(0f, 0f, 1f, 1f)

    private val DARK_RED_ALT = RgbaColor(0.2f, 0f, 0f, 1f)
    private val INDIGO = RgbaColor(0.3f, 0f, 1f, 1f)
    private val BLACK_RED = RgbaColor(0f, 0f, 0f, 1f)

    fun blueColor(): RgbaColor {
        return BLUE
    }

    /**
     * Color of the system bars drawn over the content (edge to edge): the content shows through.
     */
    val systemBarColor: Color = Color.Transparent

    /**
     * Color of the navigation bar: a dark scrim under light icons.
     */
    val navigationBarColor: Color = Color(0x66000000)

    /** Colour of the lines of charts. */
    /** Tint of the map's compass while the map does not turn with it: the compass is greyed. */
    fun compassTint(): Int = android.graphics.Color.rgb(0x90, 0x90, 0x90)

    fun getChartColor(): Int = android.graphics.Color.rgb(0x1E, 0x63, 0xD6)
}
