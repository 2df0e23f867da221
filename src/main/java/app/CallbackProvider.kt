/*
 * Supplies a Callback object that has one hook, for search results.
 */
package app

interface CallbackProvider {
    fun getCallback(): Callback

    interface Callback {
        fun onSearchResult()
    }
}
