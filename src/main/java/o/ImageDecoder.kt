package o

import android.graphics.Bitmap

/**
 * Makes the bitmap of a decorated image.
 */
object ImageDecoder {

    /** The image at the decorator's scale; null when it is no image. */
    fun decode(decorator: ImageDecorator): Bitmap? {
        val bitmap = decorator.image.bitmap ?: return null
        if (decorator.scale == 1f) {
            return bitmap
        }
        val width = Math.max(1, Math.round(bitmap.width * decorator.scale))
        val height = Math.max(1, Math.round(bitmap.height * decorator.scale))
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
