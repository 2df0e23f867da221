package app

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Checker pattern of light and grey squares of [squareSize] pixels, drawn under colours that
 * may be transparent so their alpha shows.
 */
class CheckerPatternDrawable(private val squareSize: Int) : Drawable() {

    private val paintLight = Paint().apply { color = Color.WHITE }
    private val paintDark = Paint().apply { color = Color.LTGRAY }

    override fun draw(canvas: Canvas) {
        val size = squareSize.coerceAtLeast(1)
        val b = bounds
        var row = 0
        var y = b.top
        while (y < b.bottom) {
            var col = 0
            var x = b.left
            while (x < b.right) {
                val paint = if ((row + col) % 2 == 0) paintLight else paintDark
                canvas.drawRect(x.toFloat(), y.toFloat(),
                        minOf(x + size, b.right).toFloat(), minOf(y + size, b.bottom).toFloat(), paint)
                x += size
                col++
            }
            y += size
            row++
        }
    }

    override fun setAlpha(alpha: Int) {
        paintLight.alpha = alpha
        paintDark.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paintLight.colorFilter = colorFilter
        paintDark.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
