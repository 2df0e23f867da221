/*
 * Backs a dialog for picking one entry from a list. The entries arrive as a byte array under
 * "items" in saved state and are decoded once during construction. Changes to the query flow are
 * mapped into the filtered list. Picking an entry posts AttributeEvents.Selected and then closes
 * the dialog.
 */
package com.dradenia.locus.gis.gui.itemDetail.enumSelection

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import o.AttributeEvents
import o.DialogViewModel
import o.ByteReader
import org.greenrobot.eventbus.EventBus
import o.EnumerationEntry

class EnumerationSelectionViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle
) : DialogViewModel() {

    private val items: List<EnumerationEntry>

    private val _selectedItemId: MutableStateFlow<String>
    val selectedItemId: MutableStateFlow<String>
        get() = _selectedItemId

    private val _filterQuery: MutableStateFlow<String>
    val filterQuery: MutableStateFlow<String>
        get() = _filterQuery

    val filteredItems: StateFlow<List<EnumerationEntry>>

    init {
        val byteArray = savedStateHandle.get<ByteArray>("items")
        items = if (byteArray != null) {
            val reader = ByteReader(byteArray)
            // A null result from readList is treated like a missing array, so both give an empty
            // list.
            reader.readList(EnumerationEntry::class.java) ?: emptyList()
        } else {
            emptyList()
        }

        val selectedId = savedStateHandle.get<String>("selected_item_id")
        // Defaults to an empty string when no selection was saved.
        _selectedItemId = MutableStateFlow(selectedId ?: "")
        _filterQuery = MutableStateFlow("")

        // keep items where any word of the display name or the id starts with the query
        filteredItems = _filterQuery
            .map { query ->
                items.filter { item ->
                    item.displayName().split(" ").any { it.startsWith(query) } ||
                        item.id.split(" ").any { it.startsWith(query) }
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())
    }

    fun selectItem(itemId: String) {
        val attributeIndex = savedStateHandle.get<Int>("attribute_index")
        // -1 is sent when no attribute index was saved.
        val index = attributeIndex ?: -1
        EventBus.getDefault().post(AttributeEvents.Selected(index, itemId))
        close()
    }
}
