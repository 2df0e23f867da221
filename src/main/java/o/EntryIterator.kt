package o

// iterator over map entries, whose keys and values are stored side by side in one array
class EntryIterator<K,V> : ArrayMapIterator<MutableMap.MutableEntry<K,V>>() {

    // iterate to next position
    override fun next(): MutableMap.MutableEntry<K,V> {
        return nextEntry()
    }

    // move to next position
    fun nextEntry() : MutableMap.MutableEntry<K,V> {
        // check current position
        checkHasNext()
        // Index moves two slots per entry, key then value; from index 0 it becomes 2 and the entry
        // is read from slots 0 and 1.
        setIndex(getIndex() + 2)

        // return next entry
        @Suppress("UNCHECKED_CAST")
        return MapEntry(table()[getIndex() - 2],
                table()[getIndex() - 1]) as MutableMap.MutableEntry<K,V>
    }
}
