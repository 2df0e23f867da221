package o

import app.Logger4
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

    /**
     * Runs the search [task]: the screen shows the searching state, the task's work runs on a
     * background thread and its end on the main one.
     */
    protected fun execute(task: TaskCallback) {
        screen?.showSearchingState()
        TaskRunner(task).execute()
    }

    /** Shows the points [records] found in the screen, each as its place with its country (value 54); none when null or empty. */
    protected fun showResults(records: List<ProfileRecord>?) {
        val view = screen ?: return
        showingResults = view.showResults(records?.map { r ->
            Waypoint(r.name, r.location, 0f).apply { r.getParameter(54)?.let { setStringValue(54, it) } }
        })
    }

    /** The service answered [response] with an error: it is logged. */
    protected fun handleError(response: Detail) {
        Logger4.w("SearchPresenter", "handleError(), code:" + response.code() + ", " + response.message())
    }

    /** Shows the problem [message] (as a short message, from any thread). */
    protected fun showError(message: CharSequence) {
        ErrorLogger.show(message)
    }
}
