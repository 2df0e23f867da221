package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Draws a short text badge (a letter in a coloured circle) into the lower right quarter of an
 * icon, as the old map list marks its vector map packs.
 */
class BadgeDrawer(private val text: String) {

    private var color = Color.BLACK

    fun setColor(color: Int) {
        this.color = color
    }

    /** A copy of [source] with the badge drawn on it. */
    fun draw(source: Bitmap): Bitmap {
        val out = source.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(out)
        val radius = out.width / 4f
        val cx = out.width - radius
        val cy = out.height - radius
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@BadgeDrawer.color }
        canvas.drawCircle(cx, cy, radius, paint)
        paint.color = Color.WHITE
        paint.textSize = radius * 1.4f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
        return out
    }
}
