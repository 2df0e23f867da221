package app

/**
 * With access order on, get and put of an existing key move it to the end.
 */
class AccessOrderedMap<K : Any, V : Any>(initialCapacity: Int = 16, loadFactor: Float = 0.75f) {

    // access order: entries are iterated from least to most recently used
    private val map = LinkedHashMap<K, V>(initialCapacity, loadFactor, true)

    fun isEmpty() = map.isEmpty()
    fun entries() = map.entries
    /**
     * Even a read reorders entries, so calling this while iterating entries() breaks the
     * iteration.
     */
    fun get(key: K) = map[key]
    fun put(key: K, value: V): V? = map.put(key, value)
    fun remove(key: K): V? = map.remove(key)
}
