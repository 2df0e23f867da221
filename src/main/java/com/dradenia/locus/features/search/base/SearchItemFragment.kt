package com.dradenia.locus.features.search.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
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
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.ActivityResultHandler
import o.EmptyStateItem
import o.FabHelper
import o.KeyboardHelper
import o.LoadingSwitcher
import o.MenuHelper
import o.MenuListBuilder
import o.SearchLifecycleListener
import o.PopupMenuHelper
import o.ResourceUtils
import o.SearchActivity
import o.SearchInput as SearchHelper
import o.StringUtils

/**
 * Base class for each item in search list.
 */
abstract class SearchItemFragment : FragmentEx(), SearchLifecycleListener {

    // host activity, where fragment is attached
	lateinit var hostActivity: SearchActivity
		private set

	// entry layout with content
	private lateinit var innerView: View

	// loading view
	private lateinit var loadingSwitcher: LoadingSwitcher

	// content scroll view, with search text ...
	private lateinit var svContent: ScrollView

	// view with fab
	private lateinit var fabSearch: FloatingActionButton

	// list with search results
	lateinit var rvResults: RecyclerView
		private set

	// attribution views
	private lateinit var ivAttr: ImageView
	private lateinit var tvAttr: TextView

	// helper for auto complete edit text
	private var searchHelper: SearchHelper? = null

	// activity result handler
	private var resultHandler: ActivityResultHandler? = null

	/**
	 * Layout resource id for content.
	 */
    protected abstract fun getContentLayout(): Int

	/**
	 * Get instance of [SearchHelper] object. Can be null!
	 */
	fun getSearchHelper(): SearchHelper? {
		return searchHelper
	}

	/** The search activity this screen is shown in (same as [hostActivity]). */
	val act: SearchActivity
		get() = hostActivity

	override fun onAttach(ctx: Context) {
		super.onAttach(ctx)

		// Throws ClassCastException unless the host is a SearchActivity. It is set here because
		// onCreateView already passes hostActivity to MenuListBuilder.
		hostActivity = ctx as SearchActivity
        hostActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setHasOptionsMenu(true)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
		// inflate basic UI
		innerView = inflater.inflate(R.layout.search_fragment_base, container, false)
		loadingSwitcher = LoadingSwitcher(innerView, R.id.linear_layout_content)

		// prepare content
		svContent = innerView.findViewById(R.id.scroll_view_base)

		// prepare recycler view
		rvResults = MenuListBuilder(hostActivity, configure = {
            prepare()
            initialize()
        }).findRecycler(innerView, R.id.recycler_view_results)

		// prepare attribution
		ivAttr= innerView.findViewById(R.id.image_view_attribution)
		tvAttr = innerView.findViewById(R.id.text_view_attribution)
        // The attribution label starts hidden. This must follow both findViewById calls.
        setAttribution(null)

        // The root is passed, so the subclass layout is attached inside the scroll view.
        inflater.inflate(getContentLayout(), svContent)

        // start search by click on FAB
        fabSearch = innerView.findViewById(R.id.fab_search)
        fabSearch.setImageResource(R.drawable.ic_search)
        fabSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSearch()
                KeyboardHelper.hide(hostActivity)
            }
        })

		// Runs last, so subclasses see every lateinit view already assigned and their content
		// inflated into svContent.
		initContent(innerView, state)
		onCreateView2(innerView, state)

		return innerView
	}

	/** Called after [initContent], when the whole view is set up. */
	protected open fun onCreateView2(view: View, savedInstanceState: Bundle?) {
	}

    override fun onPause() {
        super.onPause()
        saveSearchText()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // redirect to result handler
        if (resultHandler == null || !ActivityResultHandler.handleResult(requestCode, resultCode, null, null)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Initialize layout content.
     * @param newView entry view to use
     * @param savedInstanceState saved instance
     */
    protected abstract fun initContent(newView: View, savedInstanceState: Bundle?)

    override fun closeHost() {
        hostActivity.finish()
    }

	/**
	 * Method called every time when popup menu is built. It can be used when
	 * particular fragment want to provide it's own initialization of popup menu.
	 */
	protected open fun onPopupMenuCreated(popupMenu: PopupMenuEx) {
		// can be implemented in children
	}

    /**
     * Flag if this fragment has something to show in tools menu. Can be reimplemented in children.
     * @return true if this fragment has tools menu
     */
    protected open fun hasTools(): Boolean {
        return false
    }

	/**
	 * Check if results should be visible.
	 * @return `true` if results should be visible
	 */
	val isResultsVisible: Boolean
		get() {
			// True only when the loading switcher shows plain content (not loading or info) and
			// the results list is shown. It is false while the search form is displayed.
			return if (loadingSwitcher.isContentShown && FabHelper.isShown(rvResults)) {
				true
			} else {
				false
			}
		}

	/**
	 * Initialize search with specified default value, hint and key for history. Also register
	 * default listener to react on action from keyboard.
	 * @param savedInstanceState instance to read search
	 * @param historyKey key where search should be saved / read
	 * @param dataHint hint for search text
	 */
	fun initSearch(savedInstanceState: Bundle?, historyKey: String?, dataHint: CharSequence?) {
		val tvSearch = innerView.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text)
		tvSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch()
					// Only the IME search action is consumed. Other actions return false for
					// default handling.
					return true
				}
				return false
			}
		})

        // prepare default search text
        var defValue: String? = null
        // Fresh start: use the intent's search text, and fall back to the activity's last search
        // text when that is empty. Restored state: use the saved text, which is "" when no helper
        // saved one. An empty saved text does not fall back.
        if (savedInstanceState == null) {
            // read search text from intent
            defValue = hostActivity.startBuilder.predefinedValue
            if (!StringUtils.isNotEmpty(defValue)) {
                defValue = hostActivity.lastSearchText
            }
        } else {
            defValue = savedInstanceState.getString(EXTRA_ATV_PRE_VALUE, "")
        }

		// prepare search helper
        searchHelper = SearchHelper(tvSearch, defValue, 1, dataHint, historyKey ?: "", true)
	}

    /**
     * Save text for last used helper.
     */
    private fun saveSearchText() {
        // if helper does not exist, skip
        val helper = searchHelper ?: return
        helper.refresh()
        // The helper is detached on every pause. The text is stored on the activity only when the
        // fragment still reports resumed and the activity is not finishing.
        if (!isResumed()) {
            return
        }
        if (!hostActivity.isFinishing()) {
            hostActivity.setSearchText(helper.getTextView().text.toString())
        }
    }

    /**
     * Override text and visibility for "attribution" label.
     * @param attr string to set. If set to null, label will be hidden.
     */
	open fun setAttribution(attr: CharSequence?) {
		if (StringUtils.isNotEmpty(attr)) {
			tvAttr.text = attr
			FabHelper.show(tvAttr)
		} else {
			FabHelper.hide(tvAttr)
		}
		// The image is hidden on every call, whatever text is passed.
		FabHelper.hide(ivAttr)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		// add tools menu
		if (hasTools() && isResultsVisible) {
			// The tools item exists only while results are visible. Every state change below
			// therefore calls invalidateOptionsMenu so this check runs again. 1354 must match the
			// id tested in onOptionsItemSelected.
			MenuHelper.addItem(menu, hostActivity, 1354, R.string.tools, R.drawable.ic_tools, 2)
		}

		// continue in super method
		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == 1354) {
			// The popup is anchored to the toolbar view that carries the tools item id.
			val popupMenu = PopupMenuEx(hostActivity, hostActivity.findViewById<View>(item.itemId))

			// call abstract method
			onPopupMenuCreated(popupMenu)

			// show menu
			PopupMenuHelper.show(rvResults, popupMenu, this)
			return true
		}

		return super.onOptionsItemSelected(item)
	}

	override fun onSaveInstanceState(bundle: Bundle) {
		super.onSaveInstanceState(bundle)

		// save actual string
		if (searchHelper != null) {
			// Written only after initSearch created a helper. Without it, a restore reads "" for
			// this key.
			bundle.putString(EXTRA_ATV_PRE_VALUE, searchHelper!!.getTextView().text.toString())
		}
	}

	override fun onBackPressed(): Boolean {
		// if loading is in progress, do nothing
		if (loadingSwitcher.getIsLoading()) {
			// Back is consumed and ignored while a search is loading.
			return true
		}

		// reset data to show content
		if (isResultsVisible) {
			// Back from the results returns to the search form instead of leaving the screen.
			resetToStart()
			return true
		}

		return false
	}

	/**
	 * Reset UI to state before search.
	 */
	fun resetToStart() {
		FabHelper.show(svContent)
		FabHelper.hide(rvResults)
		loadingSwitcher.showContent()
		// The keyboard opens only when this fragment is the one currently shown and a search
		// helper exists.
		if (hostActivity.isFragmentShown(javaClass) && searchHelper != null) {
			KeyboardHelper.showKeyboard(searchHelper!!.getTextView(), KeyboardHelper.CursorPosition.END_OF_TEXT)
		}

		// refresh activity
		hostActivity.invalidateOptionsMenu()
	}

	/**
	 * Called every time when search should start.
	 */
	protected abstract fun onSearch()

	/**
	 * Show loading state in progress of searching.
	 */
	open fun showSearching() {
		loadingSwitcher.showLoading(ResourceUtils.getString(R.string.searching), true)

		// refresh activity
		hostActivity.invalidateOptionsMenu()
	}

	/**
	 * Show results of search.
	 * @param resultInfo results data
	 */
	open fun showResult(resultInfo: EmptyStateItem) {
		loadingSwitcher.showItem(resultInfo)
	}

	/**
	 * Show results view. Activity menu is automatically updated.
	 */
	protected fun showResults() {
		FabHelper.hide(svContent)
		FabHelper.show(rvResults)
		loadingSwitcher.showContent()

		// refresh activity
		hostActivity.invalidateOptionsMenu()
	}

	/**
	 * Show message in content area.
	 * @param message simple text to show
	 */
	protected fun showInfo(message: CharSequence?) {
		// `!!` throws when message is null, so callers must pass text.
		loadingSwitcher.showEmptyDetails(R.drawable.var_panel_info_search, "", message!!, "", null, true)

		// refresh activity
		hostActivity.invalidateOptionsMenu()
	}

	companion object {

		// constants for keys
        private const val EXTRA_ATV_PRE_VALUE = "EXTRA_ATV_PRE_VALUE"
	}
}
