package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * Bitmaps to and from the bytes of a PNG image.
 */
object BitmapConverter {

    /** PNG bytes of [bitmap]; empty for no bitmap. */
    @JvmStatic
    fun toBytes(bitmap: Bitmap?): ByteArray {
        bitmap ?: return ByteArray(0)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /** Bitmap of the image [data]; null when there is none or it can't be decoded. */
    @JvmStatic
    fun fromBytes(data: ByteArray?): Bitmap? {
        if (data == null || data.isEmpty()) {
            return null
        }
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }
}
