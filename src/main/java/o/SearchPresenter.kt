package o

import com.dradenia.locus.features.search.base.MvpSearchFragment

/**
 * Presenter of a search screen: runs the search and shows its state in the screen.
 */
abstract class SearchPresenter : Presenter<Any>() {

    /** The search screen attached now, `null` while none is. */
    protected val screen: MvpSearchFragment<*>?
        get() = view as MvpSearchFragment<*>?

    /** Results are shown now. */
    protected var showingResults = false

    override fun onTakeView(view: Any) {
        if (!showingResults) {
            screen?.showSearchForm()
        }
    }

    /** Back from the results goes to the search form; `true` when handled so. */
    open fun handleBack(): Boolean {
        if (showingResults) {
            retry()
            return true
        }
        return false
    }

    /** Back to the search form, to search again. */
    open fun retry() {
        showingResults = false
        screen?.showSearchForm()
    }
}
