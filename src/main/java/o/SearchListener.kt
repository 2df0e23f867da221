package o

/** Search screen as its [SearchDelegate] reaches it. */
interface SearchListener {

    /** Show the search form (the delegate has its search location). */
    fun showSearchForm()
}
