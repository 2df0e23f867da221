package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.Logger4
import java.io.InputStream
import java.net.URL

/**
 * Loads the image of an address (a web address or a file path) as a bitmap ([ImageLoader]).
 */
object BitmapDownloader {

    /**
     * @param requestedWidth width (px) the image is scaled down towards, -1 for the full image
     * @return the image, `null` when it can't be loaded
     */
    fun download(url: String, requestedWidth: Int): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            open(url).use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            if (requestedWidth > 0) {
                while (bounds.outWidth / (sample * 2) >= requestedWidth) {
                    sample *= 2
                }
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            open(url).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            Logger4.d("BitmapDownloader", "download($url), failed: $e")
            null
        }
    }

    private fun open(url: String): InputStream =
        if (url.contains("://")) URL(url).openStream() else java.io.File(url).inputStream()
}
