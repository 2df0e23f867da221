package o

/**
 * A mutable map that counts the changes made through it, so an iterator over it
 * ([MapEntryIterator]) can tell when the map changed under it.
 */
class TrackedMap<K, V>(private val map: MutableMap<K, V> = LinkedHashMap()) : MutableMap<K, V> by map {

    private var modifications = 0

    /**
     * Number of changes made through this map so far.
     */
    fun modificationCount(): Int = modifications

    override fun put(key: K, value: V): V? {
        modifications++
        return map.put(key, value)
    }

    override fun putAll(from: Map<out K, V>) {
        modifications++
        map.putAll(from)
    }

    override fun remove(key: K): V? {
        modifications++
        return map.remove(key)
    }

    override fun clear() {
        modifications++
        map.clear()
    }
}
