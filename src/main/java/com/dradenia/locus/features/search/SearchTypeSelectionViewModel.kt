/*
 * Builds the list of search entries a user can choose from and turns the chosen entry into a
 * search launch. loadItems takes the configured entries and, where the internal-search entry sits,
 * puts in entries supplied by external apps. The filter then keeps only the entries whose type the
 * saved-state bundle's "types" array allows, and drops headers that no longer head anything.
 * select uses that same bundle to build the search for entries that carry no Intent.
 */
package com.dradenia.locus.features.search

import android.content.Intent
import android.os.Bundle
import com.dradenia.locus.core.R
import o.AppContext
import o.ResourceUtils
import o.BaseViewModel
import o.ConstructorAnnotation
import o.Debug
import o.ExternalIntentHandler
import o.ExternalSearchStore
import o.IntPreference
import o.MutableValues
import o.SearchAction
import o.SearchBundle
import o.SearchItem
import o.SearchMode
import o.StateHandle

class SearchTypeSelectionViewModel @ConstructorAnnotation constructor(savedStateHandle: StateHandle) : BaseViewModel() {

    /**
     * The "bundle" entry must be in the saved state, or the !! throws while the view model is
     * being built.
     */
    private val bundle: Bundle = savedStateHandle["bundle"]!!
    val searchModeSetting = IntPreference(
        "KEY_I_SEARCH_ACTIVITY_MODE",
        AppContext.settings.searchSettings.activityMode.value
    )
    /**
     * An entry is kept if it is a header, if its type is in "types", or if "types" holds the
     * internal mode code and the entry has data. That last case is what lets the spliced-in
     * external entries through.
     */
    val items = MutableValues.create(
        loadItems().filter { item ->
            item.isHeader ||
                (bundle.getIntArray("types")!!.contains(item.type.toInt())) ||
                (bundle.getIntArray("types")!!.contains(SearchMode.INTERNAL.code) &&
                    item.data != null)
        }.let { filtered ->
            // keep a header only if it is followed by a regular item
            filtered.filterIndexed { idx, item ->
                if (item.isHeader) {
                    // A header is kept only when the next entry is a regular item, so [H1, H2, A]
                    // becomes [H2, A] and a trailing header is dropped.
                    filtered.getOrNull(idx + 1)?.isHeader == false
                } else true
            }
        }
    )
    fun select(item: SearchItem) {
        // Intent data marks an external app's entry and becomes an intent search. Any other data,
        // null included, becomes a bundle search.
        val action: SearchAction = item.data.let { data ->
            if (data is Intent) {
                Debug.IntentSearch(data)
            } else {
                Debug.BundleSearch(
                    SearchBundle(bundle).apply {
                        // The chosen entry's type is stored as an Int in the SearchBundle made
                        // from the screen's bundle.
                        type = item.type.toInt()
                    }
                )
            }
        }
        launchSearch(action)
    }
    private fun loadItems(): MutableList<SearchItem> {
        val items = AppContext.settings.searchSettings.items.toMutableList()
        if (items.any { it.type == SearchMode.INTERNAL.code.toLong() }) {
                // Only the first internal-mode entry is replaced, even if there are several.
                val internalItemIdx = items.indexOfFirst { it.type == SearchMode.INTERNAL.code.toLong() }
                // collect search actions provided by external apps
                val list = mutableListOf<SearchItem>()
                // Each external entry must carry an Intent as its data, since a null one throws at
                // the !!. Entries from this list go through handle with false, and those from the
                // next list with true.
                ExternalSearchStore.getList("example.android.locus.SEARCH_LIST", ArrayList<SearchItem>()).forEach { item ->
                    item.title = ResourceUtils.getString(R.string.function_from_external_app)
                    val handle = item.data as Intent?
                    ExternalIntentHandler.handle(handle!!, false)
                    list.add(item)
                }
                ExternalSearchStore.getList("locus.api.android.INTENT_ITEM_SEARCH_LIST", ArrayList<SearchItem>()).forEach { item ->
                    item.title = ResourceUtils.getString(R.string.function_from_external_app)
                    val handle = item.data as Intent?
                    ExternalIntentHandler.handle(handle!!, true)
                    list.add(item)
                }
                // place among others
                items.removeAt(internalItemIdx)
                items.addAll(internalItemIdx, list)
        }
        return items
    }
}
