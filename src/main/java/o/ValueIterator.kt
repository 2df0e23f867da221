package o

class ValueIterator<K, V> : KeyValueIterator<K, V, V>() {

    override operator fun next(): V {

        onStartIteration()
        // step over one key and value pair
        insertTerminatorProtectionAtLimit(getIndex() + 2)

        // Only the value, second of the pair, is returned: moving from 4 to 6 reads buffer[5].
        @Suppress("UNCHECKED_CAST")
        return getBuffer()[getIndex() - 1] as V
    }
}
