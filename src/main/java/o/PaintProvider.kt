package o

import android.graphics.Paint

/**
 * Paints shared by the drawing of bitmaps on the map and in views.
 */
object PaintProvider {

    /** Paint that draws bitmaps smoothly (filtered when scaled). */
    val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
}
