/*
 * Builds a short list of suggested values for one attribute of a dataset. invoke first marks the
 * state as loading, then in a coroutine queries the attribute's values that start with the typed
 * text, sorted ascending, and publishes them as a success.
 */
package o

class AttrSuggestionsViewModel : BaseViewModel() {

    val state = StateHolder<AttrSuggestions>()

    data class AttrSuggestions(
        val attributeId: String,
        val suggestions: List<String>,
    )

    operator fun invoke(
        path: Dataset,
        scrollToNode: QueryEngine,
        scrollToIndex: Int,
        query: String,
    ) {
        state.setLoading()

        val attribute = path.schema?.attributeAt(scrollToIndex)!!
        viewModelScope.launch {
            val resultA = listOf(attribute)
            val sortedByA = SortOrder.Direction.ASC
            val resultB = listOf(SortOrder(attribute.id, sortedByA))
            val predicate = TextFilter(query, TextFilter.Mode.STARTS_WITH)

            val nodes = scrollToNode.query(
                path,
                resultA,
                resultB,
                AttributeFilter(attribute, predicate),
                path.schema!!,
                10,
                0,
            )

            // distinct keeps the first occurrence and its order, so the rows Apple, Apple, Apricot
            // give the list Apple, Apricot.
            state.setSuccess(
                AttrSuggestions(
                    attributeId = attribute.id,
                    suggestions = nodes.map { it.values[0].toString() }.distinct()
                )
            )
        }
    }
}
