package o

import android.graphics.Color

/**
 * Colours of the map's drawing helpers ([RenderUtils]): a colour with the opacity they draw it
 * with.
 */
object ColorProvider {

    /** This object, as the drawing helpers reach it. */
    @JvmField
    val instance: ColorProvider = this

    /** [color] with its alpha set to [alpha] (0 transparent to 255 opaque); red, green and blue kept. */
    fun makeColor(color: Int, alpha: Int): Int =
        Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
}
