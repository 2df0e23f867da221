package o

/**
 * A persistent hash map. This structure
 * works with an immutable API: any operation that would
 * mutate the map instead creates and returns a new map
 * with the modifications. The existing map remains
 * valid and immutable. As such, there is no need to
 * perform copies of the map.
 *
 * A persistent hash map is backed by a trie,
 * instead of the usual hash table found in mutable
 * implementations.
 *
 * @param K The type of the keys contained in this map
 * @param V The type of the values contained in this map
 */
open class PersistentHashMap<K, V>(
    internal val node: TrieNode<K, V>,
    override val size: Int
) : AbstractPersistentHashMap<K, V>(), PersistentMap<K, V> {

    override val keys: Set<K>
        get() = keysView()

    final override val entries: Set<Map.Entry<K, V>>
        get() = entriesView()

    override val values: Collection<V>
        get() = valuesView()

    @Suppress("UNCHECKED_CAST")
    override fun containsKey(key: K): Boolean {
        return node.containsKey(key.hashCode(), key, 0)
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(key: K): V? {
        return node.get(key.hashCode(), key, 0)
    }

    @Suppress("UNCHECKED_CAST")
    open fun put(key: K, value: V): PersistentHashMap<K, V> {
        val result = node.put(key.hashCode(), key, value, 0)

        // A null result means nothing changed, so this map is returned. Otherwise size grows by
        // result.incCount.
        return if (result == null) this
        else PersistentHashMap(result.node, size + result.incCount)
    }

    @Suppress("UNCHECKED_CAST")
    open fun remove(key: K): PersistentHashMap<K, V> {
        val node = node.remove(key.hashCode(), key, 0)

        return when {
            // An identical node means the key was absent, so the map is unchanged.
            this.node === node -> this
            // A null node means the last entry went, so the shared empty map is returned.
            node == null -> PersistentHashMap.empty()
            else -> PersistentHashMap(node, size - 1)
        }
    }

    override fun builder(): PersistentMap.Builder<K, V> = mutate()

    /**
     * Returns a mutable builder that starts from this map's entries.
     */
    open fun mutate() = PersistentHashMapBuilder(this)

    open fun keysView(): ReadOnlySet<K> = KeysView(this)

    open fun valuesView(): ReadOnlyCollection<V> = ValuesView(this)

    private fun entriesView(): ReadOnlySet<Map.Entry<K, V>> = EntriesView(this)

    companion object {
        // One shared empty instance. The unchecked cast in empty() holds because it has no
        // entries.
        private val EMPTY: PersistentHashMap<*, *> = PersistentHashMap(TrieNode.EMPTY, 0)

        /**
         * Returns an empty map.
         */
        @Suppress("UNCHECKED_CAST")
        fun <K, V> empty(): PersistentHashMap<K, V> =
                EMPTY as PersistentHashMap<K, V>
    }
}
