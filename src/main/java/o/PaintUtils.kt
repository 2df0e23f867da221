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

    /**
     * Sets [text] and [outline] up for a text in [textColor] drawn over its outline in
     * [outlineColor] (the outline drawn first, a stroke around the letters).
     */
    fun setupOutlinedText(text: Paint, outline: Paint, textColor: Int, outlineColor: Int) {
        text.isAntiAlias = true
        text.color = textColor
        text.style = Paint.Style.FILL
        outline.isAntiAlias = true
        outline.color = outlineColor
        outline.style = Paint.Style.STROKE
        outline.strokeWidth = `access$300`.read(3f)
    }
}
