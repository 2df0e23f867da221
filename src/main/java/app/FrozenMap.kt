package app

/**
 * A read-only map that can hand out a mutable [Builder].
 */
public interface FrozenMap<K, V> : ReadableMap<K, V> {

    /**
     * Returns a [Builder].
     */
    public fun builder(): Builder<K, V>

    /**
     * A mutable map that builds a [FrozenMap].
     */
    public interface Builder<K, V> : MutableMap<K, V> {
        // Turns the builder's current contents into a read-only FrozenMap.
        public fun build(): FrozenMap<K, V>
    }

}
