package o

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * Turned copies of bitmaps.
 */
object BitmapRotator {

    /** [bitmap] turned by [degrees] clockwise around its centre. */
    fun rotate(bitmap: Bitmap?, degrees: Float): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val matrix = Matrix()
        matrix.postRotate(degrees, bitmap.width / 2f, bitmap.height / 2f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
