package app
import o.hide
import o.show
import o.StringUtils
import o.ResourceUtils

import o.BaseActivity

import o.KeyboardHelper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

abstract class BaseSearchFragment : BaseActivity(), SelectionActionsListener {

    /**
     * Activity context for this fragment.
     */
    lateinit var activity: SearchActivity
        private set

    /**
     * Handler for results.
     */
    private var resultHandler: CoordinatesPanel? = null

    /**
     * Scroll view containing common parts of result fragments.
     */
    private lateinit var scrollViewBase: ScrollView

    /**
     * Search controller.
     */
    var searchController: SearchController? = null
        private set

    /**
     * Adapter that shows loading, message and error states.
     */
    private lateinit var resultsAdapter: ResultsAdapter

    /**
     * The one true holder of results.
     */
    lateinit var recyclerView: RecyclerView
        private set

    /**
     * Root view for this sub fragment.
     */
    private lateinit var rootView: View

    /**
     * Image with data holder attribution.
     */
    private lateinit var attributionImage: ImageView

    /**
     * Text with data holder attribution.
     */
    private lateinit var attributionText: TextView

    /**
     * FAB button used to perform the search.
     */
    lateinit var fabSearch: FloatingActionButton
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // save activity reference
        this.activity = context as SearchActivity

        // enable options menu
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // get main view for fragment
        rootView = inflater.inflate(R.layout.search_fragment_base, container, false)

        // setup adapter
        resultsAdapter = ResultsAdapter(rootView, R.id.linear_layout_content)

        // attach content
        scrollViewBase = rootView.findViewById(R.id.scroll_view_base)
        // The callback loads items and then releases the holder, in that order.
        recyclerView = RecyclerViewBuilder(activity) {
            it.loadItems()
            it.release()
        }.bind(rootView, R.id.recycler_view_results)
        attributionImage = rootView.findViewById(R.id.image_view_attribution)
        attributionText = rootView.findViewById(R.id.text_view_attribution)
        // This needs both attribution views, so it must run after the two lookups above. With null
        // it hides the text and the image until a subclass sets an attribution.
        setAttribution(null)
        // The subclass layout is attached straight into the base scroll view, so subclass views
        // exist before setupViews runs.
        inflater.inflate(getLayoutResId(), scrollViewBase)

        // fab button
        fabSearch = rootView.findViewById(R.id.fab_search)
        fabSearch.setImageResource(R.drawable.ic_search)
        fabSearch.setOnClickListener {
            // perform search and hide keyboard
            performSearch()
            KeyboardHelper.hideKeyboard(activity)
        }

        // launch initialization of sub classes
        setupViews(rootView, savedInstanceState)

        // return view
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // update title if possible
        updateTitle()
    }

    /**
     * Setup result sub views.
     * @param rootView root view of fragment
     * @param savedInstanceState saved state
     */
    protected abstract fun setupViews(rootView: View, savedInstanceState: Bundle?)

    /**
     * Get id of layout with content to insert into the base scroll view.
     *
     * @return layout ID
     */
    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**
     * Perform search on click of search button.
     */
    protected abstract fun performSearch()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With no result handler this counts as unhandled and falls through to the default
        // handling.
        val handled = resultHandler?.handleActivityResult(requestCode, resultCode, data)
                ?: false
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Must match the id added in onCreateMenu; the same id is also used to find the anchor
            // view for the popup.
            1354 -> {
                SelectionActions.show(recyclerView, PopupAnchor(activity, activity.findViewById(item.itemId)), this)
                return true
            }
        }

        return super.onMenuItemSelected(item)
    }

    override fun close() {
        activity.finish()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // The tools item appears only when a subclass opts in and isEmptyVisible is true, so
        // callers must invalidate the menu whenever that state changes.
        if (hasSearchMenu() && isEmptyVisible()) {
            MenuUtils.addMenuItem(
                    menu,
                    activity as DragEndListener,
                    1354,
                    R.string.tools,
                    R.drawable.ic_tools,
                    menuPosition = 2)
        }
        super.onCreateMenu(menu, menuInflater)
    }

    protected open fun hasSearchMenu(): Boolean = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        searchController?.let {
            // The key must match the one read in setupSearch, which restores this text after
            // recreation.
            outState.putString("EXTRA_ATV_PRE_VALUE", it.editText.text.toString())
        }
    }

    override fun onBackPressed(): Boolean {
        return when {
            // Back is consumed while loading, so it cannot interrupt a running search.
            resultsAdapter.isLoading() -> {
                // do nothing
                true
            }
            // The first back press returns to the search page; only the next one is left to the
            // caller.
            isEmptyVisible() -> {
                showResults()
                true
            }
            else -> { false }
        }
    }

    /**
     * Check if results page is visible.
     */
    fun isEmptyVisible(): Boolean {
        return resultsAdapter.isEmpty() && recyclerView.isDisplayed()
    }

    /**
     * Perform initialization of search view.
     * @param savedInstanceState previously saved state
     */
    fun setupSearch(savedInstanceState: Bundle?, applicationType: String?, view: CharSequence?) {
        val autoCompleteTextView = rootView.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text)

        // on submit action
        autoCompleteTextView.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                true
            } else {
                false
            }
        }

        // On a fresh start the query from the search params wins, falling back to the search text
        // when the query is empty. On restore the saved text is used, defaulting to "".
        val preFill = if (savedInstanceState == null) {
            activity.getSearchParams().getQuery().takeIf { StringUtils.isNotEmpty(it) }
                    ?: activity.getSearchText()
        } else {
            savedInstanceState.getString("EXTRA_ATV_PRE_VALUE", "")
        }

        // init regular search
        searchController = SearchController(
                autoCompleteTextView = autoCompleteTextView,
                preFill = preFill,
                keyboardVisibilityPolicy = 1,
                suggestion = view,
                preFetch = applicationType,
                useOnSubmitAction = true
        )
    }

    /**
     * Show results page.
     */
    fun showResults() {
        // This is the reverse of hideResults: the search page is shown and the list is hidden.
        scrollViewBase.show()
        recyclerView.hide()
        resultsAdapter.refresh()
        // The keyboard opens only when this fragment is visible and setupSearch has created a
        // controller.
        if (activity.isFragmentVisible(javaClass) && searchController != null) {
            // show keyboard if allowed
            KeyboardHelper.showKeyboard(searchController!!.editText, KeyboardHelper.CursorPosition.END_OF_TEXT)
        }
        // Rebuilds the menu so the tools item follows the new isEmptyVisible state.
        activity.invalidateOptionsMenu()
    }

    /**
     * Show state when data is getting loaded.
     */
    open fun showSearching() {
        resultsAdapter.setMessage(ResourceUtils.getString(R.string.searching), true)
        activity.invalidateOptionsMenu()
    }

    /**
     * Show error.
     */
    open fun showError(it: CompositeHolder) {
        resultsAdapter.setError(it)
    }

    /**
     * Set content of attribution field.
     * @param text attribution text
     */
    open fun setAttribution(text: CharSequence?) {
        if (StringUtils.isNotEmpty(text)) {
            attributionText.text = text
            attributionText.show()
            attributionImage.show()
        } else {
            attributionText.hide()
            attributionImage.hide()
        }
    }

    /**
     * Hide all result views and show [resultsAdapter].
     */
    protected fun hideResults() {
        scrollViewBase.hide()
        recyclerView.show()
        resultsAdapter.refresh()
        activity.invalidateOptionsMenu()
    }

    /**
     * Show empty state with message.
     */
    protected fun showEmptyState(message: CharSequence?) {
        // The message must be non-null; null throws here.
        resultsAdapter.update(
                iconRes = R.drawable.ill_empty,
                imageText = ResultMessage.Text(""),
                title = ResultMessage.Text(message!!.toString()),
                "",
                null,
                true)
        activity.invalidateOptionsMenu()
    }

    /**
     * Try to update title in action bar.
     */
    private fun updateTitle() {
        searchController?.let { controller ->

            // update state of controller
            controller.update()

            // The title is skipped while the activity is finishing. The controller is still
            // updated either way.
            if (isTitleUpdateAllowed() && !activity.isFinishing) {
                // set title to existing action bar
                activity.setTitle(controller.editText.text.toString())
            }
        }
    }
}
