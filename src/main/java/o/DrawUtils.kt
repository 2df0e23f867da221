package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Drawing onto finished preview bitmaps.
 */
object DrawUtils {

    /**
     * Draws a frame of [color] along the edge of [bitmap]; [thick] doubles its width.
     */
    @JvmStatic
    fun drawContour(bitmap: Bitmap, color: Int, thick: Boolean) {
        val width = (if (thick) 2f else 1f) * bitmap.width / 128f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = width
            this.color = color
        }
        val half = width / 2f
        Canvas(bitmap).drawRect(half, half, bitmap.width - half, bitmap.height - half, paint)
    }

    /**
     * Draws the image [resId] into the bottom right corner of [bitmap].
     */
    @JvmStatic
    fun drawFromRes(bitmap: Bitmap, resId: Int) {
        val image = BitmapFactory.decodeResource(AppContext.get().resources, resId) ?: return
        Canvas(bitmap).drawBitmap(image, (bitmap.width - image.width).toFloat(),
            (bitmap.height - image.height).toFloat(), null)
    }
}
