package com.dradenia.locus.features.store.gui

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.EmptyStateItem
import o.IconLoader
import o.KeyboardHelper
import o.LoadingSwitcher
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SpinnerItem
import o.StoreDataItem
import o.StoreDataLabel
import o.StoreDataRegion
import o.StoreScreenData
import app.Logger4
import o.StringUtils

/**
 * Fragment used for search in /hub.
 */
class StoreFragmentSearch : StoreFragmentBase(), TextWatcher {

    // recycler view with results
    private var resultsRecycler: RecyclerView? = null

    // adapter to handle recycler view displays
    private var resultsAdapter: LoadingSwitcher? = null

    // search edit text filed
    private var searchEditText: EditText? = null

    // list with listed items
    private val resultItems = ArrayList<SpinnerItem>()

    override fun getDefaultDisplayStyle() = DialogFragmentEx.DisplayStyle.FULLSCREEN

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val builder = CustomDialog.Builder(requireActivity(), true)
        val inflater: LayoutInflater = LayoutInflater.from(builder.context)
        // Builds its own content view, which resets resultItems and rebinds the view fields used
        // by the rest of the class.
        builder.setView(createContentView(inflater, null), true)
        return builder.create(true)
    }

    override fun onCreateView7(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // create view
        val view = createContentView(inflater, container)

        // propagate initial text to main edit text field
        if (savedInstanceState == null) {
            // A missing "text" argument counts as empty, and then the field is left untouched.
            val searchText = arguments?.getString("text") ?: ""
            if (searchText.isNotEmpty()) {
                searchEditText?.setText(searchText)
                // searchEditText was set by createContentView just above, so the non-null
                // assertion holds here.
                KeyboardHelper.setCursorPosition(searchEditText!!, KeyboardHelper.CursorPosition.END_OF_TEXT)
            }
        }

        // return view
        return view
    }

    /**
     * Prepare content view.
     */
    private fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        // create base view
        val view = inflater.inflate(R.layout.store_screen_search, container, false)

        // create adapter for search results
        resultsAdapter = LoadingSwitcher(view, R.id.recycler_view_suggestions)

        // create and prepare adapter for results
        resultItems.clear()
        // The recycler reads resultItems directly. Results must be replaced in this same list (see
        // displayItems), not by assigning a new one.
        resultsRecycler = MenuListBuilder(requireContext()).apply {
            setItems(resultItems)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // Headers and rows without data are ignored, and the dialog stays open.
                    if (item.isHeader || item.data == null) {
                        Logger4.w("onItemClicked($adapter, $position, $item), invalid selected item: $item")
                        return
                    }
                    when (item.data) {
                        is StoreDataLabel -> {
                            logTag.storeController().openLabel(item.data as StoreDataLabel, false)
                        }
                        is StoreDataRegion -> {
                            logTag.storeController().openRegion(item.data as StoreDataRegion, false)
                        }
                        is StoreDataItem -> {
                            logTag.storeController().openItem(item.data as StoreDataItem)
                        }
                        else -> {
                            Logger4.w("onItemClicked($adapter, $position, $item), unknown item: ${item.data}")
                        }
                    }
                    // Any data row closes the dialog, even one of an unknown type that opened
                    // nothing.
                    clearAndClose()
                }
            })
            selectable = true
        }.build(view, R.id.recycler_view_suggestions)

        // init back button
        view.findViewById<ImageButton>(R.id.image_button_back).apply {
            val icon = IconLoader.get(R.drawable.ic_arrow_complex_left)
            icon.loadInto(this)
            setOnClickListener { dismiss() }
        }

        // init search text view
        view.findViewById<EditText>(R.id.edit_text_search).also { textView ->
            // observe edit text to obtain a result of entered text
            textView.addTextChangedListener(this)

            // code will be triggered when the user hits on "enter"
            textView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the search action is consumed. Other actions return false so their
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        closeSearch()
                        return true
                    }
                    return false
                }
            })

            // set cursor to the end of initial text
            KeyboardHelper.setCursorPosition(textView, KeyboardHelper.CursorPosition.END_OF_TEXT)

            // store reference
            searchEditText = textView
        }

        // init search button
        view.findViewById<ImageButton>(R.id.image_button_search).apply {
            val icon = IconLoader.get(R.drawable.ic_search)
            icon.loadInto(this)
            setOnClickListener { closeSearch() }
        }

        // update initial view
        updateResults(StoreScreenData())

        // return view
        return view
    }

    /**
     * Check entered value.
     * If is clear and valid, perform search operation.
     */
    private fun closeSearch() {
        // get search text
        val searchText = StringUtils.getNonBlankText(searchEditText)

        // handle possible searching
        if (searchText != null) {
            // Runs only when non-blank text is returned. Otherwise nothing happens and the dialog
            // stays open.
            logTag.storeController().searchFor(searchText)
            clearAndClose()
        }
    }

    override fun logState() {
        super.logState()

        // get pending search data
        val screen = logTag.storeController().getPendingData() ?: return

        // get current search text
        val searchValue = if (screen.query == null) "" else screen.query!!.text
        // When the texts differ, only the field is updated. setText fires afterTextChanged, which
        // clears the list and may start a new search. Results are shown only once the field
        // already matches the pending query.
        if (searchEditText!!.text.toString() != searchValue) {
            // propagate new search result to input field
            searchEditText!!.let {
                it.setText(searchValue)
                KeyboardHelper.setCursorPosition(it, KeyboardHelper.CursorPosition.END_OF_TEXT)
            }
        } else {
            // update results
            updateResults(screen)
        }
    }

    private fun clearAndClose() {
        // The search is cleared before dismissing, so the controller holds no leftover search
        // after a selection or submit.
        logTag.storeController().clearSearch()
        dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        // Detaching clears the search only when shouldClearSearch allows it.
        if (shouldClearSearch()) {
            logTag.storeController().clearSearch()
        }
    }

    /**
     * Update view to display message.
     * @param message message to display
     */
    fun showMessage(message: CharSequence) {
        resultsAdapter?.showMessage(message)
    }

    /**
     * Update view for displaying of [EmptyStateItem].
     * @param emptyItem item to display
     */
    fun showError(emptyItem: EmptyStateItem) {
        resultsAdapter?.showError(emptyItem)
    }

    /**
     * Show searching.
     */
    private fun showSearching() {
        resultsAdapter?.showLoadingMessage(ResourceUtils.getString(R.string.searching), true)
    }

    override fun beforeTextChanged(v: CharSequence, start: Int, count: Int, after: Int) {
        // nothing to handle
    }

    override fun onTextChanged(v: CharSequence, start: Int, before: Int, count: Int) {
        // nothing to handle
    }

    override fun afterTextChanged(v: Editable) {
        // clear all items from view
        displayItems(ArrayList())

        // start searching
        if (logTag.storeController().startSearch(v.toString())) {
            showSearching()
        }
    }

    /**
     * Representation of new search results.
     */
    fun updateResults(data: StoreScreenData?) {
        // check if data is not null
        if (data == null) {
            // Null data leaves the current list and state unchanged.
            return
        }

        // create list of items
        val items = ArrayList<SpinnerItem>()

        // add headers and items
        if (data.labels.size > 0) {
            items.add(SpinnerItem.header(R.string.store_labels))
            for (labelItem in data.labels) {
                items.add(createLabelItem(labelItem, false))
            }
        }
        if (data.regions.size > 0) {
            items.add(SpinnerItem.header(R.string.store_regions))
            for (regionItem in data.regions) {
                items.add(createRegionItem(regionItem))
            }
        }
        if (data.items.size > 0) {
            items.add(SpinnerItem.header(R.string.store_items))
            for (item in data.items) {
                items.add(createItem(item))
            }
        }

        // display items
        displayItems(items)
    }

    /**
     * Display given list of spinner items.
     */
    private fun displayItems(displayList: List<SpinnerItem>) {
        // update results
        resultItems.clear()
        resultItems.addAll(displayList)
        // The list is changed in place, so the whole adapter is refreshed.
        resultsRecycler?.adapter?.notifyDataSetChanged()

        // show content
        if (displayList.isNotEmpty()) {
            resultsAdapter?.showContent()
        } else {
            // An empty list switches to the no-data state with an empty message.
            resultsAdapter?.showNoData("")
        }
    }
}
