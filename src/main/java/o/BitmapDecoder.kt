package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.Logger4

/**
 * Decodes bitmaps from files.
 */
object BitmapDecoder {

    /** The decoder (for callers that reach it through an instance). */
    fun instance(): BitmapDecoder = this

    /**
     * Decode the image file at [filePath] at full size, `null` if it can't be read.
     */
    fun loadBitmap(filePath: String): Bitmap? {
        return try {
            BitmapFactory.decodeFile(filePath)
        } catch (e: Exception) {
            Logger4.e(e, "BitmapDecoder", "loadBitmap($filePath)")
            null
        } catch (e: OutOfMemoryError) {
            Logger4.e(e, "BitmapDecoder", "loadBitmap($filePath)")
            null
        }
    }
}
