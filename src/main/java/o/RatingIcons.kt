package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Small pictures of a 1 to 5 rating (a geocache's difficulty or terrain): five dots, filled up to
 * the rating, a half dot for a half point.
 */
object RatingIcons {

    private const val COUNT = 5

    fun getRatingBitmap(rating: Float): Bitmap = dots(rating, COUNT)

    /** [count] dots, filled up to [value]. */
    internal fun dots(value: Float, count: Int): Bitmap {
        val size = (8 * ResourceUtils.context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size * count, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val full = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
        val empty = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
        val r = size * 0.4f
        for (i in 0 until count) {
            val cx = i * size + size / 2f
            val cy = size / 2f
            canvas.drawCircle(cx, cy, r, empty)
            when {
                value >= i + 1 -> canvas.drawCircle(cx, cy, r, full)
                value >= i + 0.5f -> canvas.drawArc(cx - r, cy - r, cx + r, cy + r, 90f, 180f, true, full)
            }
        }
        return bitmap
    }
}
