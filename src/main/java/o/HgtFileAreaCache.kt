package o

import java.util.ArrayList

/**
 * Cache that manage HgtFileArea instances.
 */
object HgtFileAreaCache {

    /**
     * This is a pool of released areas, capped at 21 entries by release().
     */
    private val cache = ArrayList<HgtFileArea>()

    /**
     * Get or create HgtFileArea according to input parameters.
     */
    fun write(lon: Int, lat: Int): HgtFileArea {
        synchronized(cache) {
            var found: HgtFileArea? = null
            val iterator = cache.iterator()

            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.lon == lon && item.lat == lat) {
                    found = item
                    break
                }
            }
            return if (found != null) {
                // instance found, remove it from list
                cache.remove(found)
                found
            } else {
                HgtFileArea(lon, lat)
            }
        }
    }

    /**
     * Release specific objects, clear internal point and insert back into cache.
     */
    fun release(list: List<HgtFileArea>) {
        synchronized(cache) {
            for (area in list) {
                // Points are cleared so a reused area starts empty.
                area.points.clear()

                // check size for region to insert back to cache
                if (cache.size > 20) {
                    // remove oldest
                    val removeMe = cache.first()
                    cache.remove(removeMe)
                }
                cache.add(area)
            }
        }
    }

    /**
     * Clear all stored areas in memory.
     */
    fun clear() {
        synchronized(cache) {
            cache.clear()
        }
    }
}
