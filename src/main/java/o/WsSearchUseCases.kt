package o

// The web-service search's requests to the library of web map services (WSL), as FeatureLoader
// asks for them: each runs the library's web call (AccountServices.serviceSource, the
// ServiceRepository) and hands back its result.

/** The library's tags. */
class FeatureFetcher {
    suspend fun fetch(request: Unit): FetchResult<Array<TagItem>> =
        AccountServices.serviceSource.getTags().toFetchResult()
}

/** The services featured near the place of [HyphenBuilder.Parser], of its types. */
class InputPosition {
    suspend fun fetch(request: HyphenBuilder.Parser): FetchResult<WslGetServices.SearchResponseEntity> =
        AccountServices.serviceSource.searchFeatured(request).toFetchResult()
}

/** The services matching a search. */
class SetReference {
    suspend fun fetch(request: WslGetServices): FetchResult<WslGetServices.SearchResponseEntity> =
        AccountServices.serviceSource.search(request).toFetchResult()
}

// an answer as the search reads it; an error of the library or of the connection is a failure
private fun <T> Outcome<T>.toFetchResult(): FetchResult<T> = when (this) {
    is Outcome.Success -> FetchResult.Success(value)
    is Outcome.Error -> FetchResult.Failure(error)
    is Outcome.Failure -> FetchResult.Failure(error)
    is Outcome.Pending -> FetchResult.Loading
}
