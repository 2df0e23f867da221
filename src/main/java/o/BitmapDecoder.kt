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

    /**
     * Decode the image [file], `null` if it can't be read. With [sampled] it is read at the
     * smallest power-of-two step that keeps it at least [width] px wide (when [width] > 0) or
     * [maxSize] px on its longer side (0: full size); then scaled to [width] px wide.
     */
    fun decodeFile(file: java.io.File, sampled: Boolean, maxSize: Int, width: Int): Bitmap? {
        val bounds = BitmapUtils.readBounds(file) ?: return null
        val side = if (width > 0) bounds.outWidth else maxOf(bounds.outWidth, bounds.outHeight)
        val target = if (width > 0) width else maxSize
        var sample = 1
        while (sampled && target > 0 && side / (sample * 2) >= target) {
            sample *= 2
        }
        val bitmap = try {
            BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (e: OutOfMemoryError) {
            Logger4.e(e, "BitmapDecoder", "decodeFile($file)")
            null
        }
        return BitmapUtils.scale(bitmap, width)
    }
}
