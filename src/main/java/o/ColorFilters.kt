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

    private class ColorFilterCache(maxSize: Int) : LruCache<Long, PorterDuffColorFilter>(maxSize) {

        fun lookup(color: Int, mode: PorterDuff.Mode): PorterDuffColorFilter? {
            return get(keyOf(color, mode))
        }

        fun store(color: Int, mode: PorterDuff.Mode, filter: PorterDuffColorFilter): PorterDuffColorFilter? {
            return put(keyOf(color, mode), filter)
        }

        private fun keyOf(color: Int, mode: PorterDuff.Mode): Long {
            // The color fills the high 32 bits and the mode ordinal the low bits, so each
            // color/mode pair maps to its own key.
            return (color.toLong() shl 32) or mode.ordinal.toLong()
        }
    }
}
