package o

import android.graphics.Color
import android.graphics.Paint

/**
 * Shared paints and colour helpers of the map drawing.
 */
object PaintUtils {

    /** Paint for drawing bitmaps (map tiles) with filtering; shared, not to be changed. */
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    /** Alpha component of an ARGB colour, 0 to 255. */
    @JvmStatic
    fun alpha(color: Int): Int = Color.alpha(color)

    @JvmStatic
    fun bitmapPaint(): Paint = bitmapPaint
}
