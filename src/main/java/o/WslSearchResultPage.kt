/*
 * Holds the paging numbers of a search result, each defaulting to zero.
 */
package o

data class WslSearchResultPage(
    val page: Int = 0,
    val size: Int = 0,
    val lastPage: Int = 0,
    val numberAllServices: Int = 0
)
