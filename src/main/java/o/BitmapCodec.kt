package o

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Bitmaps in the app's binary form: the length of the PNG image, then its bytes (length 0 for
 * no bitmap).
 */
object BitmapCodec {

    /** Reads a bitmap written by [writeBitmap]; null for length 0. */
    @JvmStatic
    fun readBitmap(r: ByteReader): Bitmap? {
        val size = r.readInt()
        if (size <= 0) {
            return null
        }
        return BitmapConverter.fromBytes(r.readBytes(size))
    }

    @JvmStatic
    fun writeBitmap(w: ByteWriter, bitmap: Bitmap?) {
        val data = BitmapConverter.toBytes(bitmap)
        w.writeInt(data.size)
        w.writeBytes(data)
    }

    /** Bitmap of an image stored as Base64 text (as a map's icon); null for none or no image. */
    @JvmStatic
    fun decode(text: String?): Bitmap? {
        if (text.isNullOrEmpty()) {
            return null
        }
        return try {
            BitmapConverter.fromBytes(android.util.Base64.decode(text, android.util.Base64.DEFAULT))
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** Reads a bitmap written by [write] (or [writeBitmap]); null for length 0. */
    @JvmStatic
    fun read(r: ByteReader): Bitmap? = readBitmap(r)

    /** Writes [bitmap] compressed in [format], in the form [read] reads back. */
    @JvmStatic
    fun write(w: ByteWriter, bitmap: Bitmap?, format: Bitmap.CompressFormat) {
        val data = if (bitmap == null) {
            ByteArray(0)
        } else {
            ByteArrayOutputStream().also { bitmap.compress(format, 100, it) }.toByteArray()
        }
        w.writeInt(data.size)
        w.writeBytes(data)
    }
}
