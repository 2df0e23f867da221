/*
 * Shows a fullscreen store search dialog: the user types a query, each text change is reported to
 * the host's search handler, and results come back through showResult, showState and showError,
 * which fill one shared list of headers and store entries. createView builds all widgets and must
 * run before the other methods, since they reach the views through nullable fields. Submitting the
 * query or picking a result hands it to the search handler and then closes the dialog through
 * closeSearch. On resume the field is synced with the handler's last result before its items are
 * shown.
 */
package app

import common.CustomDialog
import o.ResourceUtils

import o.ListItem

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.ErrorResult
import o.BaseListAdapter
import o.DialogConfig
import o.InputUtils
import o.ItemListAdapter as ListItemAdapter
import o.SearchHost.SearchState

/**
 * Registers itself as the TextWatcher of the search field, so every edit, including setText calls
 * made in code, goes through afterTextChanged.
 */
class StoreSearchFragment : StoreDialogFragment(), TextWatcher {
    
    private var searchText: EditText? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Switches the suggestions area between progress, state, error, empty and content displays; it
     * stays null until createView runs, so callers use safe calls.
     */
    private var suggestionsAdapter: ContentStateView? = null
    
    // mutable list of items
    private val items = arrayListOf<ListItem>()
    
    override fun getDialogMode() = DialogConfig.Mode.FULLSCREEN
    
    /**
     * Builds the dialog around the same createView as createContentView, so widgets and fields are
     * set up the same way on either path.
     */
    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        return CustomDialog.Builder(getHostActivity(), true).apply {
            val inflater = LayoutInflater.from(getThemedContext())
            setView(createView(inflater, null), true)
        }.create(true)
    }
    
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = createView(inflater, container)
        
        // set default text if exists
        if (savedInstanceState == null) {
            // Prefills only on a fresh creation; because setText runs the TextWatcher, a non-empty
            // argument immediately reports a query through afterTextChanged.
            val query = getArgs()?.getString("text").orEmpty()
            if (query.isNotEmpty()) {
                searchText?.setText(query)
                EditTextUtils.setCursor(searchText!!, EditTextUtils.CursorPosition.END_OF_TEXT)
            }
        }
        
        return v
    }
    
    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val v = inflater.inflate(R.layout.store_screen_search, container, false)
        
        // init adapter
        suggestionsAdapter = ContentStateView(v, R.id.recycler_view_suggestions)
        // Empties rows left from an earlier createView call, since the list field outlives the
        // views it was shown in.
        items.clear()
        
        // set RecyclerView
        val adapter = ListItemAdapter(getDialogContext())
        // The adapter receives this field's list once; updateItems later refills that same list
        // instead of handing over a new one.
        adapter.setItems(items)
        adapter.setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
            override fun onItemClicked(adapter: BaseListAdapter, item: ListItem, itemId: Int) {
                // Header rows and rows without data are ignored and the dialog stays open.
                if (item.isHeader() || item.getData() == null) {
                    Logger4.d("onItemClicked($adapter, $itemId, $item), invalid selected item: $item")
                    return
                }
                when (val selectedItem = item.getData()) {
                    is StoreLabel -> getStoreHost().getSearchHandler().openLabel(selectedItem, false)
                    is StoreRegion -> getStoreHost().getSearchHandler().openRegion(selectedItem, false)
                    is StoreItem -> getStoreHost().getSearchHandler().openItem(selectedItem)
                    else -> Logger4.d("onItemClicked($adapter, $itemId, $item), unknown item: ${item.getData()}")
                }
                // Runs for every non-header row with data, including unknown types, so the search
                // is refreshed and the dialog dismissed even when nothing was opened.
                closeSearch()
            }
        })
        adapter.setItemsClickable(true)
        recyclerView = adapter.attachTo(v, R.id.recycler_view_suggestions).recyclerView()
        
        // set back button
        v.findViewById<ImageButton>(R.id.image_button_back).apply {
            val icon = IconImage.of(R.drawable.ic_arrow_complex_left)
            icon.applyTo(this)
            setOnClickListener { dismissDialog() }
        }
        
        // set search text view
        v.findViewById<EditText>(R.id.edit_text_search).apply {
            // Registered before any code sets the text, so prefilled and resumed queries also
            // reach afterTextChanged.
            addTextChangedListener(this@StoreSearchFragment)
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning true consumes the search key; any other editor action falls
                    // through to the default handling.
                    runSearch()
                    return@setOnEditorActionListener true
                }
                false
            }
            EditTextUtils.setCursor(this, EditTextUtils.CursorPosition.END_OF_TEXT)
            searchText = this
        }
        
        // set image button search
        v.findViewById<ImageButton>(R.id.image_button_search).apply {
            val icon = IconImage.of(R.drawable.ic_search)
            icon.applyTo(this)
            setOnClickListener { runSearch() }
        }
        
        // initial filling
        showResult(StoreSearchResult())
        
        return v
    }
    
    private fun runSearch() {
        val text = InputUtils.getTextValue(searchText)
        // A null value from the input starts no search and leaves the dialog open.
        text ?: return
        getStoreHost().getSearchHandler().search(text)
        closeSearch()
    }
    
    override fun onDialogResume() {
        super.onDialogResume()
        
        // update search query if needed
        val query = getStoreHost().getSearchHandler().getLastResult() ?: return
        // A result without a query compares as an empty string, so an empty field counts as in
        // sync and the stored result is shown.
        val savedText = if (query.getQuery() == null) "" else query.getQuery()!!.getText()
        val currentText = searchText!!.text.toString()
        if (currentText != savedText) {
            // Setting the text triggers afterTextChanged, which clears the list and reports the
            // query again instead of showing the stale result.
            searchText!!.setText(savedText)
            EditTextUtils.setCursor(searchText!!, EditTextUtils.CursorPosition.END_OF_TEXT)
        } else {
            showResult(query)
        }
    }
    
    private fun closeSearch() {
        getStoreHost().getSearchHandler().refreshSearch()
        dismissDialog()
    }
    
    override fun onDialogShown() {
        super.onDialogShown()
        
        // The search is refreshed only on the first show, not each time the dialog reappears.
        if (isFirstShow()) {
            getStoreHost().getSearchHandler().refreshSearch()
        }
    }
    
    fun showState(search: SearchState) {
        suggestionsAdapter?.showState(search)
    }
    
    fun showError(result: ErrorResult) {
        suggestionsAdapter?.showError(result)
    }
    
    private fun showSearching() {
        // Does nothing before createView has set up the state view.
        val itemsAdapter = suggestionsAdapter ?: return
        itemsAdapter.showProgress(ResourceUtils.getString(R.string.searching), true)
    }
    
    /***********************************************
     * TextWatcher
     ************************************************/
    
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    
    override fun afterTextChanged(editable: Editable) {
        // Old rows are cleared at once on each edit, so the empty display shows until new results
        // arrive.
        updateItems(arrayListOf())
        val searchText = editable.toString()
        // Progress appears only when the handler reports that the changed text needs a search.
        if (getStoreHost().getSearchHandler().onQueryChanged(searchText)) {
            showSearching()
        }
    }
    
    /**
     * Method for filling adapter with searched results.
     *
     * @param storeSearch search result
     */
    fun showResult(storeSearch: StoreSearchResult?) {
        if (storeSearch == null)
            return
        
        // prepare items
        val items = arrayListOf<ListItem>()
        // Each non-empty section gets a header; for example 2 labels, no regions and 3 items give
        // header + 2 labels + header + 3 items = 7 rows, always in label, region, item order.
        if (storeSearch.getLabels().size > 0) {
            items.add(ListItem.createHeader(R.string.store_labels))
            for (label in storeSearch.getLabels()) {
                items.add(createLabelItem(label as StoreLabel, false))
            }
        }
        if (storeSearch.getRegions().size > 0) {
            items.add(ListItem.createHeader(R.string.store_regions))
            for (region in storeSearch.getRegions()) {
                items.add(createRegionItem(region as StoreRegion))
            }
        }
        if (storeSearch.getItems().size > 0) {
            items.add(ListItem.createHeader(R.string.store_items))
            for (item in storeSearch.getItems()) {
                items.add(createStoreItem(item as StoreItem))
            }
        }
        
        updateItems(items)
    }
    
    /**
     * Set given items to current recycler view.
     *
     * @param items list of items to show
     */
    private fun updateItems(items: List<ListItem>) {
        // update items
        this.items.clear()
        // Clearing and then adding keeps the list instance the adapter was given, so notifying it
        // is enough to refresh.
        this.items.addAll(items)
        
        // update adapter
        recyclerView?.adapter?.notifyDataSetChanged()
        // Empty input, as passed from afterTextChanged, switches to the empty display.
        if (items.isNotEmpty()) {
            suggestionsAdapter?.showContent()
        } else {
            suggestionsAdapter?.showEmpty()
        }
    }
}
