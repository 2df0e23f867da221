package app

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Loads bitmaps from local files into [BitmapCache].
 */
object BitmapLoader {

    /**
     * Load bitmap from the file at given path.
     * @return bitmap or `null` if the file can't be decoded
     */
    @JvmStatic
    fun load(path: String): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        BitmapCache.put(path, bitmap)
        return bitmap
    }
}
