/*
 * Turns a font description into a cached state value. resolve runs family, weight, style and
 * synthesis through the interceptor, adds the loader's key, and passes the resulting FontRequest
 * to resolveRequest. On a cache miss, resolveRequest tries the list adapter first and the platform
 * adapter second. Both adapters get resolveWithoutFamily, so either can fall back to resolving the
 * request with its first field, the family, set to null.
 */
package app

class FontResolver(
    val fontLoader: FontLoader,
    private val interceptor: RequestInterceptor = RequestInterceptor.defaultInstance(),
    private val cache: FontCache = FontCaches.sharedCache(),
    private val listAdapter: FontListAdapter = FontListAdapter(FontCaches.sharedListCache()),
    private val platformAdapter: PlatformFamilyAdapter = PlatformFamilyAdapter(),
) : FontFamilySpec.Resolver {

    // resolves the same request again without its font family
    private val resolveWithoutFamily: (FontRequest) -> Any? = { request ->
        resolveRequest(request.copy(null)).current()
    }

    override fun resolve(
        family: FontFamilySpec,
        weight: FontWeightSpec,
        style: Int,
        synthesis: Int,
    ): StateValue<Any?> {
        val mappedFamily = interceptor.mapFamily(family)
        val mappedWeight = interceptor.mapWeight(weight)
        val mappedStyle = interceptor.mapStyle(style)
        val mappedSynthesis = interceptor.mapSynthesis(synthesis)
        // The loader key is stored in the request that the cache is queried with.
        val loaderKey = fontLoader.loaderKey()
        return resolveRequest(FontRequest(mappedFamily, mappedWeight, mappedStyle, mappedSynthesis, loaderKey))
    }

    private fun resolveRequest(request: FontRequest): StateValue<Any?> {
        // The cache's onAsyncResult callback is passed to both adapters. The first non-null result
        // is used, and null from both throws an IllegalStateException.
        return cache.getOrLoad(request) { onAsyncResult ->
            listAdapter.tryResolve(request, fontLoader, onAsyncResult, resolveWithoutFamily)
                ?: platformAdapter.writeFallback(request, fontLoader, onAsyncResult, resolveWithoutFamily)
                ?: error("Could not load font")
        }
    }
}
