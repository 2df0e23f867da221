package o

import androidx.collection.SparseArrayCompat

/**
 * Map from small int keys to values.
 */
class LruTileMap<E>(initialCapacity: Int = 10) : SparseArrayCompat<E>(initialCapacity) {

    val size: Int
        get() = size()

    fun has(key: Int): Boolean = containsKey(key)

    /** Replaces the content of this map with the content of [other]. */
    fun copyFrom(other: LruTileMap<E>) {
        clear()
        putAll(other)
    }
}
