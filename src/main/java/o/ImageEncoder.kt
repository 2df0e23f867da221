package o

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Encodes merged map tiles into the image formats the tile cache stores.
 */
object ImageEncoder {

    fun encodeJpeg(bitmap: Bitmap, quality: Int): ByteArray? = encode(bitmap, Bitmap.CompressFormat.JPEG, quality)

    fun encodePng(bitmap: Bitmap): ByteArray? = encode(bitmap, Bitmap.CompressFormat.PNG, 100)

    @Suppress("DEPRECATION")
    fun encodeWebP(bitmap: Bitmap, quality: Int): ByteArray? = encode(bitmap, Bitmap.CompressFormat.WEBP, quality)

    /** The encoded bytes, `null` when the bitmap can't be encoded. */
    private fun encode(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray? {
        val out = ByteArrayOutputStream()
        return if (bitmap.compress(format, quality, out)) out.toByteArray() else null
    }
}
