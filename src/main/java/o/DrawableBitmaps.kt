package o

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat

/**
 * Bitmaps drawn from drawable resources.
 */
object DrawableBitmaps {

    /**
     * The drawable [resId] drawn into a bitmap [width] pixels wide, as high as the drawable is
     * (a drawable without a height: as high as wide).
     */
    @JvmStatic
    fun loadBitmap(resId: Int, width: Int): Bitmap {
        val d = ContextCompat.getDrawable(AppContext.context, resId)!!
        val w = width.coerceAtLeast(1)
        val h = (if (d.intrinsicHeight > 0) d.intrinsicHeight else w).coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, w, h)
        d.draw(Canvas(bitmap))
        return bitmap
    }
}
