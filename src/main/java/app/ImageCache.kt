package app

import android.graphics.Bitmap
import java.io.File
import o.BitmapTools
import o.FileUtils2
import o.HashUtils
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.StringValidator

abstract class ImageCache {

    private var cachedDir: File? = null

    /**
     * Get cache directory, which is valid and could be used for reading purposes.
     *
     * @return valid cache directory or `null`
     */
    private fun resolveCacheDir(): File? {
        // The directory is kept only when creation succeeds, so a null result is retried on the
        // next call.
        return cachedDir ?: createCacheDir()?.also {
            cachedDir = it
        }
    }

    /**
     * Method to create cache directory.
     * @return [File] path or `null` if failed.
     */
    protected abstract fun createCacheDir(): File?

    /**
     * Get an image file for given item ID.
     *
     * @param key identifier of image.
     * @return image file or `null` if not found.
     */
    fun getImageFile(key: String): File? {
        // check validity of the key
        if (!StringValidator.isValid(key)) {
            // The exception is never thrown; it only gives the warning a stack trace.
            val ex = Exception()
            val category = LogCategory.default
            // The warning is written only when the default category is at WARN level or lower.
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    ex, LogFormatter.format(category, null),
                    "getImageFile(), attempt to use invalid key '$key' value"
                )
            }
            return null
        }

        return resolveCacheDir()?.run {
            // The file name is the hash of the key, and the returned file may not exist yet.
            File(this, HashUtils.hash(key))
        }
    }

    /**
     * Get an image for a given item ID.
     *
     * @param key identifier of image.
     * @return image in bitmap form or `null`.
     */
    fun getImageBitmap(key: String): Bitmap? {
        var ref = getImageFile(key)?.run {
            FileUtils2.readBytes(this)
        }
        // A missing file and an empty file both give null, so no empty byte array is decoded.
        if (ref == null || ref.isEmpty()) {
            return null
        }
        return BitmapTools.fromBytes(ref)
    }

    /**
     * Clear cache folder in a background thread.
     */
    fun clearCacheAsync() {
        // A new thread is started on every call, and this method returns before deletion ends.
        Thread(Runnable{ clearCache(this@ImageCache) }).start()
    }

    private fun clearCache(cache: ImageCache) {
        val category = LogCategory.default
        if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(category, null), "clearCache, started")
        }
        cache.resolveCacheDir()?.let { dir ->
            FileUtils2.delete(dir, false).also {
                val resultCategory = LogCategory.default
                if (resultCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(resultCategory, null), "clearCache, result: $it")
                }
            }
        }
        // Clearing the cached directory makes the next access call createCacheDir again, even when
        // deletion failed.
        cache.cachedDir = null
    }
}
