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

    /** The bitmap cached by [put] for the drawable [resId], or null. */
    @JvmStatic
    fun get(resId: Int): Bitmap? = cache.get("res:$resId")

    /** Caches [bitmap] of the drawable [resId]; a null bitmap is not cached. */
    @JvmStatic
    fun put(resId: Int, bitmap: Bitmap?) {
        if (bitmap != null) {
            cache.put("res:$resId", bitmap)
        }
    }

    @JvmStatic
    fun clear() {
        cache.evictAll()
    }
}
