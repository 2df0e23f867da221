package o

/**
 * A collection of values which delegates its methods to a backing map.
 */
class MapValuesCollection<K, V>(private val map: setButtonsTextColor<K, V>) : aWv<V>() {

    override fun RemoteActionCompatParcelizer(): Int = map.size

    override fun contains(element: V): Boolean = map.containsValue(element)
    /**
     * Adding always throws, while clear and the iterator still act on the backing map.
     */
    override fun add(element: V): Boolean = throw UnsupportedOperationException()
    override fun clear() = map.clear()
    override fun iterator(): MutableIterator<V> = `setContent_hyTVY88$default`(map)
}
