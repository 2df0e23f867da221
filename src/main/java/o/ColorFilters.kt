package o

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.LruCache

object ColorFilters {
    /**
     * Holds up to 6 filters.
     */
    private val cache = ColorFilterCache(6)

    /**
     * Reuses the cached filter for the same color and mode, or else creates one and stores it.
     */
    fun getFilter(color: Int, mode: PorterDuff.Mode): PorterDuffColorFilter {
        var colorFilter = cache.lookup(color, mode)
        if (colorFilter == null) {
            colorFilter = PorterDuffColorFilter(color, mode)
            cache.store(color, mode, colorFilter)
        }

        return colorFilter
    }

    private class ColorFilterCache(maxSize: Int) : LruCache<Int, PorterDuffColorFilter>(maxSize) {

        fun lookup(color: Int, mode: PorterDuff.Mode): PorterDuffColorFilter? {
            return get(keyOf(color, mode))
        }

        fun store(color: Int, mode: PorterDuff.Mode, filter: PorterDuffColorFilter): PorterDuffColorFilter? {
            return put(keyOf(color, mode), filter)
        }

        private fun keyOf(color: Int, mode: PorterDuff.Mode): Int {
            // For color 1 and mode hash h the key is (1 + 31) * 31 + h = 992 + h. Int arithmetic
            // wraps on overflow.
            return (color + 31) * 31 + mode.hashCode()
        }
    }
}
