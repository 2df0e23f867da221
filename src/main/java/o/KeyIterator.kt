/*
 * Yields a TrackedMap's keys: next takes the staged upcoming entry, throws IllegalStateException
 * if there is none, advances, then returns the key.
 */
package o

internal class KeyIterator<K, V>(
    map: TrackedMap<K, V>,
    iterator: Iterator<Map.Entry<K, V>>
) : MapEntryIterator<K, V>(map, iterator), Iterator<K> {
    override fun next(): K {
        val entry = upcoming
        if (entry == null) {
            throw IllegalStateException()
        }
        advance()
        return entry.key
    }
}
