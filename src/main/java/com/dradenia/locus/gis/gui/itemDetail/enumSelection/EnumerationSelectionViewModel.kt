package com.dradenia.locus.gis.gui.itemDetail.enumSelection

import o.AttributeEvents
import o.BaseViewModel
import o.ByteReader
import o.ConstructorAnnotation
import o.EnumerationItem
import o.MutableState
import o.MutableValues
import o.SharingStarted
import o.StateFlow
import o.StateHandle
import o.map
import o.stateIn
import o.viewModelScope
import org.greenrobot.eventbus.EventBus

class EnumerationSelectionViewModel @ConstructorAnnotation constructor(
    private val savedStateHandle: StateHandle
) : BaseViewModel() {

    private val items: List<EnumerationItem>

    private val _selectedItemId: MutableState<String>
    val selectedItemId: MutableState<String>
        get() = _selectedItemId

    private val _filterQuery: MutableState<String>
    val filterQuery: MutableState<String>
        get() = _filterQuery

    /**
     * Starts as an empty list until collected. An empty query keeps every item, because every word
     * starts with "". Matching is case-sensitive.
     */
    val filteredItems: StateFlow<List<EnumerationItem>>

    init {
        val byteArray = savedStateHandle.get<ByteArray>("items")
        // A missing or unreadable list gives no items, so the filter shows nothing.
        items = if (byteArray != null) {
            val reader = ByteReader(byteArray)
            reader.readList(EnumerationItem::class.java) ?: emptyList()
        } else {
            emptyList()
        }

        val selectedId = savedStateHandle.get<String>("selected_item_id")
        // With no saved selection, the selected ID is "".
        _selectedItemId = MutableValues.create(selectedId ?: "")
        _filterQuery = MutableValues.create("")

        // keep items where any word of the title or subtitle starts with the query
        filteredItems = _filterQuery
            .map { query ->
                items.filter { item ->
                    item.title.split(" ").any { it.startsWith(query) } ||
                        item.subtitle.split(" ").any { it.startsWith(query) }
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())
    }

    fun selectItem(itemId: String) {
        val attributeIndex = savedStateHandle.get<Int>("attribute_index")
        // If no attribute index was saved, the event is still posted, with -1 as its index.
        val index = attributeIndex ?: -1
        EventBus.getDefault().post(AttributeEvents.Selected(index, itemId))
        finish()
    }
}
