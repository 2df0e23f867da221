/*
 * Presents the keys of a KeyValueMap as a live mutable set: size, lookup, iteration and clearing
 * delegate to the map, adding throws UnsupportedOperationException, and removal goes through the
 * map's key iterator.
 */
package o

internal class MapKeysSet<out E:Any>(private val map:KeyValueMap<E,*>) : MutableSet<E>,BaseKeySet<E>() {

    override val size:Int
        get() = map.size

    override fun isEmpty():Boolean = map.isEmpty()

    override fun contains(element:@UnsafeVariance E):Boolean = map.containsKey(element)

    override fun clear() {
        map.clear()
    }

    override fun add(element:@UnsafeVariance E):Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements:Collection<@UnsafeVariance E>):Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * Linear scan by equality; removes only the first matching key, returning false when none
     * matches.
     */
    override fun remove(element:@UnsafeVariance E):Boolean {
        val it = map.keyIterator()
        while (it.hasNext()) {
            if (it.next() == element) {
                it.remove()
                return true
            }
        }
        return false
    }

    override fun iterator():MutableIterator<E> = map.keyIterator()

    override fun removeAll(elements:Collection<@UnsafeVariance E>):Boolean {
        // The map's removal check runs before the inherited bulk removal.
        map.checkCanRemove()
        return super.removeAll(elements)
    }

    override fun retainAll(elements:Collection<@UnsafeVariance E>):Boolean {
        map.checkCanRemove()
        return super.retainAll(elements)
    }
}
