package app

/**
 * Cache of typeface load results, keyed by font request and loader key.
 *
 * Results of non-updatable loads are kept in [cache]. Results of updatable
 * loads and null results are kept in [continueCache].
 */
internal class TypefaceResultCache {

    /**
     * Result that is stored for loads that returned `null`.
     */
    private val nullValue = AsyncTypefaceResult(null)

    /**
     * Results of non-updatable loads.
     */
    private val cache = SizedCache<Key, AsyncTypefaceResult>(16)

    /**
     * Results of updatable loads and of loads that returned `null`.
     */
    private val continueCache = SimpleCache<Key, AsyncTypefaceResult>()

    /**
     * Lock for memory cache access.
     */
    private val lock: SyncLock = createLock()

    /**
     * Stores the result of loading [request]. A null result or an updatable
     * result goes into [continueCache], every other result into [cache].
     */
    fun put(
        request: FontRequest,
        resolver: FontResolver,
        loaderKey: Any?,
        updatable: Boolean = false
    ) {
        // The key is built before taking the lock, so resolver.resolve() never runs while the lock
        // is held.
        val key = Key(request, resolver.resolve())
        synchronized(lock) {
            // A null loaderKey stores the shared nullValue, so get() returns a non-null wrapper
            // whose result is null rather than a cache miss.
            if (loaderKey == null) {
                continueCache.put(key, nullValue)
            } else if (updatable) {
                // updatable results only go into continueCache
                continueCache.put(key, AsyncTypefaceResult(loaderKey))
            } else {
                cache.put(key, AsyncTypefaceResult(loaderKey))
            }
        }
    }

    /**
     * Get a [AsyncTypefaceResult] from the caches. This prefers
     * the normal [cache] over [continueCache]
     */
    fun get(
        request: FontRequest,
        resolver: FontResolver
    ): AsyncTypefaceResult? {
        val key = Key(request, resolver.resolve())
        synchronized(lock) {
            // A result in cache hides one for the same key in continueCache.
            return cache.get(key) ?: continueCache.get(key)
        }
    }

    /**
     * Returns the cached result for [request] if there is one. Otherwise runs
     * [block] and caches the result it returns.
     */
    suspend fun load(
        request: FontRequest,
        resolver: FontResolver,
        updatable: Boolean,
        block: suspend () -> Any?
    ): Any? {
        val key = Key(request, resolver.resolve())

        // check if Typeface was loaded in the meantime
        synchronized(lock) {
            (cache.get(key) ?: continueCache.get(key))?.let {
                // A cached null result also returns here, so block is not run again for that key.
                return it.result
            }
        }

        // Try to load the Typeface.
        val result = block()
        // block runs outside the lock, so two concurrent loads of one key may both run it; the
        // later put replaces the earlier entry in the same map.
        synchronized(lock) {
            if (result == null) {
                continueCache.put(key, nullValue)
            } else if (updatable) {
                continueCache.put(key, AsyncTypefaceResult(result))
            } else {
                cache.put(key, AsyncTypefaceResult(result))
            }
        }
        return result
    }

    /**
     * Equality covers both the request and the resolved loader key.
     */
    data class Key(
        private val font: FontRequest,
        private val loaderKey: Any?
    )

    /**
     * Wraps the result of a load, which may be `null`.
     */
    @JvmInline
    value class AsyncTypefaceResult(val result: Any?) {

        val isNull: Boolean
            get() = result == null
    }
}
