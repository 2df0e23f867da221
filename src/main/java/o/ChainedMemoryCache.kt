/*
 * Reads try the strong cache and then the weak one; writes go only to the strong cache; trimMemory
 * reaches both.
 */
package o

import coil.memory.MemoryCache

/**
 * Memory cache that uses both [StrongCache] and [WeakCache] implementations.
 */
public class ChainedMemoryCache(
    private val strongCache: StrongCache,
    private val weakCache: WeakCache
) : MemoryCache {

    /**
     * Falls back to the weak cache only when the strong cache returns null.
     */
    override fun get(key: MemoryCache.Key) = strongCache[key] ?: weakCache[key]

    override fun set(key: MemoryCache.Key, value: MemoryCache.Value) {
        strongCache.set(
            key.copy(extras = key.extras.calculateSize()),
            value.bitmap,
            value.extras.calculateSize()
        )
    }

    override fun trimMemory(level: Int) {
        strongCache.trimMemory(level)
        weakCache.trimMemory(level)
    }
}
