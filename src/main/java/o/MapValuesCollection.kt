/*
 * Presents the values of a KeyValueMap as a live mutable collection whose size, lookup, iteration,
 * clearing and single removal all delegate to the map; adding throws
 * UnsupportedOperationException.
 */
package o

internal class MapValuesCollection<out V:Any>(private val map:KeyValueMap<*,V>) : MutableCollection<V>,BaseValueCollection<V>() {

    override val size:Int
        get() = map.size

    override fun isEmpty():Boolean = map.isEmpty()

    override fun contains(element:@UnsafeVariance V):Boolean = map.containsValue(element)

    override fun add(element:@UnsafeVariance V):Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements:Collection<@UnsafeVariance V>):Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        map.clear()
    }

    override fun iterator():MutableIterator<V> = map.valueIterator()

    override fun remove(element:@UnsafeVariance V):Boolean = map.removeValue(element)

    /**
     * The map's removal check runs first, before the inherited bulk removal walks the values.
     */
    override fun removeAll(elements:Collection<@UnsafeVariance V>):Boolean {
        map.checkCanRemove()
        return super.removeAll(elements)
    }

    override fun retainAll(elements:Collection<@UnsafeVariance V>):Boolean {
        map.checkCanRemove()
        return super.retainAll(elements)
    }
}
