/*
 * Walks a flat buffer of alternating keys and values two slots per call, returning the key and
 * value just passed as an owner-bound map entry.
 */
package o

import java.util.Map

class EntryIterator<K, V>(private val owner: EntryOwner<K, V>) : KeyValueIterator<K, V, Map.Entry<K, V>>() {

    override operator fun next(): Map.Entry<K, V> {

        onStartIteration()
        // step over one key and value pair
        insertTerminatorProtectionAtLimit(getIndex() + 2)

        @Suppress("UNCHECKED_CAST")
        return MapEntry(owner, getBuffer()[getIndex() - 2] as K, getBuffer()[getIndex() - 1] as V) as Map.Entry<K, V>
    }
}
