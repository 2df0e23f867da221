package o

/**
 * The search types the search screen offers ([SearchType.getAll]) and the one it falls back to.
 */
object SearchTypeProvider {

    fun loadSearchTypes(): List<SearchType> = listOf(SearchType.ADDRESS_ONLINE, SearchType.ADDRESS_OFFLINE,
        SearchType.LOCAL_POINTS, SearchType.LOCAL_TRACKS, SearchType.MOVE_TO, SearchType.CONTACTS)

    fun defaultSearchType(): SearchType = SearchType.ADDRESS_ONLINE
}
