package common

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Composes one icon from bitmaps drawn over each other.
 *
 * @param base bitmap at the bottom
 */
class BitmapComposer(private val base: Bitmap) {

    /**
     * New bitmap with [top] drawn over the base, both centred; as large as the larger of them.
     */
    fun merge(top: Bitmap): Bitmap {
        val width = maxOf(base.width, top.width)
        val height = maxOf(base.height, top.height)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(base, (width - base.width) / 2f, (height - base.height) / 2f, null)
        canvas.drawBitmap(top, (width - top.width) / 2f, (height - top.height) / 2f, null)
        return result
    }
}
