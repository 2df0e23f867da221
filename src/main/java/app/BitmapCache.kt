package app

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Memory cache of loaded bitmaps by their key.
 */
object BitmapCache {

    // cache limited by size of bitmaps in kB, an eighth of the available memory
    private val cache = object : LruCache<String, Bitmap>(
            (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    @JvmStatic
    fun get(key: String): Bitmap? = cache.get(key)

    @JvmStatic
    fun put(key: String, bitmap: Bitmap) {
        cache.put(key, bitmap)
    }

    @JvmStatic
    fun clear() {
        cache.evictAll()
    }
}
