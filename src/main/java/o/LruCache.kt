package o

import android.util.SparseArray

/**
 * @param maxSize Maximum sum of the sizes of the Objects in the cache.
 */
open class LruCache<V>
(private val maxSize: Int) {

    /**
     * Entries are evicted from index 0 first when the total exceeds maxSize.
     */
    private val map: SparseArray<V>

    /** Size of this cache in units. Not necessarily the number of elements.  */
    private var size: Int = 0
    private var putCount: Int = 0
    private var evictionCount: Int = 0
    private var hitCount: Int = 0
    private var missCount: Int = 0

    init {
        // Rejected at construction because every put trims to this limit.
        if (maxSize <= 0) {
            throw IllegalArgumentException("maxSize <= 0")
        }
        this.map = SparseArray()
    }

    /**
     * Returns the current size in units of the cache.
     */
    fun size(): Int {
        return size
    }

    /**
     * Returns the maximum possible size of the cache.
     */
    fun maxSize(): Int {
        return maxSize
    }

    /**
     * Returns the value for `key` if it exists in the cache, or null
     * if it is not cached.
     */
    operator fun get(key: Int): V? {
        synchronized(this) {
            val value: V? = map.get(key)
            if (value == null) {
                missCount++
                return null
            }

            ++hitCount
            return value
        }
    }

    /**
     * Caches `value` for `key`.
     *
     * @return the previous value mapped by `key`.
     */
    fun put(key: Int, value: V?): V? {
        // Null values are rejected because get uses null to signal a miss.
        if (value == null) {
            throw NullPointerException("key == null || value == null")
        }

        var previous: V?
        synchronized(this) {
            // The new size is added before the old one is subtracted. With sizeOf at 1, replacing
            // a key keeps the size unchanged: 5 + 1 - 1 = 5.
            putCount++
            this.size += this.safeSizeOf(key, value)
            previous = map.get(key)
            map.put(key, value)
            if (previous != null) {
                this.size -= safeSizeOf(key, previous)
            }
        }

        // Trimming runs outside this lock and takes it again per eviction, so other threads may
        // act between removals.
        trimToSize(maxSize)

        return previous
    }

    /**
     * @param maxSize the maximum size of the cache before returning. May be -1
     * to evict even 0-sized elements.
     */
    fun trimToSize(maxSize: Int) {
        while (true) {
            synchronized(this) {
                // A negative total, or a non-zero total with no entries, means sizeOf gave
                // different sizes for the same entry.
                if (this.size < 0 || this.map.size() == 0 && this.size != 0) {
                    throw IllegalStateException(javaClass.name + ".sizeOf() is reporting inconsistent results!")
                }

                // With maxSize -1 the size test never passes, so the loop ends only when the map
                // is empty.
                if (this.size <= maxSize || this.map.size() == 0) {
                    return
                }

                val key = map.keyAt(0)
                val value = map.valueAt(0)
                map.remove(key)
                size -= this.safeSizeOf(key, value)
                ++evictionCount
            }
        }
    }

    /**
     * Clears the cache.
     */
    fun evictAll() {
        trimToSize(-1) // -1 will evict 0-sized elements
    }

    /**
     * override to compute a size of an individual cache entry.
     */
    protected open fun sizeOf(key: Int, value: V): Int {
        return 1
    }

    private fun safeSizeOf(key: Int, value: V): Int {
        val result = sizeOf(key, value)
        // A negative size would let the running total drift below zero.
        if (result < 0) {
            throw IllegalStateException("Negative size: $key=$value")
        }
        return result
    }

    override fun toString(): String {
        synchronized(this) {
            val accesses = hitCount + missCount
            // Integer division rounds down: 2 hits in 3 accesses gives 66.
            val hitPercent = if (accesses != 0) 100 * hitCount / accesses else 0

            return String.format(
                "LruCache [maxSize: %d, hits: %d, misses: %d, hitRate: %d%%, size: %d]",
                maxSize, hitCount, missCount, hitPercent, this.size
            )
        }
    }
}
