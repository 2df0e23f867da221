/*
 * Answers each query by passing it to one suggestion source, created once per loader.
 */
package o

class SuggestionLoader : SuggestionLoaderBase<String, LoadResult<Suggestion>>() {

    private val loader: SuggestionSource = SuggestionSources.create()

    override suspend fun load(query: String): LoadResult<Suggestion> {
        val suggestion = loader.search(query)
        return suggestion
    }
}
