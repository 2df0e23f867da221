package o

import android.graphics.Color

/**
 * Colors as ARGB ints: their channels, a color with another alpha, hex forms (GPX styles), the
 * theme's accent and a text color that reads on a background.
 */
object ColorHelper {

    /** The same helper, as Java callers reach it. */
    @JvmField
    val instance: ColorHelper = this

    /** Alpha channel of [color], 0 to 255. */
    @JvmStatic
    fun alpha(color: Int): Int = Color.alpha(color)

    /** [color] with its alpha replaced by [alpha] (0 to 255, clamped). */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    /** [color] with the alpha [alpha] (0 to 255), the same as [withAlpha]. */
    @JvmStatic
    fun fromRange(color: Int, alpha: Int): Int = withAlpha(color, alpha)

    /** Hex form `#RRGGBB`, or `#AARRGGBB` with [withAlpha]. */
    @JvmStatic
    fun formatHex(color: Int, withAlpha: Boolean): String =
        if (withAlpha) String.format("#%08X", color) else String.format("#%06X", color and 0x00FFFFFF)

    /**
     * Hex form with the alpha: `#AARRGGBB`, or `#RRGGBBAA` when [alphaLast] (as KML/GPX style
     * readers take it).
     */
    @JvmStatic
    fun formatHexAlpha(color: Int, alphaLast: Boolean): String =
        if (alphaLast) String.format("#%06X%02X", color and 0x00FFFFFF, Color.alpha(color))
        else String.format("#%08X", color)

    /** Accent color of the current theme. */
    @JvmStatic
    fun accent(): Int = ThemeColors.accent()

    /** Black or white, whichever reads better on [background]. */
    @JvmStatic
    fun contrastColor(background: Int): Int {
        val luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background) +
                0.114 * Color.blue(background)) / 255.0
        return if (luminance > 0.5) Color.BLACK else Color.WHITE
    }

    /** Same as [contrastColor]: black or white, whichever shows on [color]. */
    @JvmStatic
    fun contrast(color: Int): Int = contrastColor(color)

    /** Channels of an ARGB color. */
    object Channels {
        @JvmStatic
        fun alpha(color: Int): Int = Color.alpha(color)

        @JvmStatic
        fun red(color: Int): Int = Color.red(color)

        @JvmStatic
        fun green(color: Int): Int = Color.green(color)

        @JvmStatic
        fun blue(color: Int): Int = Color.blue(color)
    }
}
