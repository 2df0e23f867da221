package o

import android.graphics.Color
import android.graphics.Paint

/**
 * Helpers for drawing bitmaps pixel by pixel.
 */
object PixelUtils {

    /**
     * A new paint that draws a bitmap smoothly (filtered and anti-aliased).
     */
    fun paint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * Alpha channel (0 to 255) of an ARGB [pixel].
     */
    fun alpha(pixel: Int): Int = Color.alpha(pixel)
}
