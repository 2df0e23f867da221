package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/** A count ([text]) drawn in a small dark circle over the top right corner of an icon. */
class CountBadge(private val text: String) {

    /** Copy of [icon] with the badge drawn on it. */
    fun draw(icon: Bitmap): Bitmap {
        val result = icon.copy(Bitmap.Config.ARGB_8888, true)
        val r = result.width / 4f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.DKGRAY
        val canvas = Canvas(result)
        canvas.drawCircle(result.width - r, r, r, paint)
        paint.color = Color.WHITE
        paint.textSize = r * 1.2f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, result.width - r, r - (paint.descent() + paint.ascent()) / 2, paint)
        return result
    }
}
