package o

import android.graphics.Bitmap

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
}
