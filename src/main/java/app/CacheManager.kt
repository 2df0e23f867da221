package app

/**
 * Clears the memory caches of the application.
 */
object CacheManager {

    /**
     * Clear the caches of bitmaps and views.
     */
    fun clear() {
        BitmapCache.clear()
        ViewCache.clear()
    }
}
