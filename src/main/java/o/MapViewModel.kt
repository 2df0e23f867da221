package o

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Model of a screen's map: the items now selected on it, each told apart by its key (the search
 * result is "SEARCH"). The screen's panels follow the selection through [selectedFlow].
 */
class MapViewModel {

    /**
     * An item that can be selected on the map.
     */
    fun interface Item {

        /** Key of the item. */
        fun key(): String
    }

    /**
     * Items selected on the map; whoever selects or clears an item sets the new set here.
     */
    val selected = MutableStateFlow<Set<Item>>(emptySet())

    /**
     * The selected items, as they change.
     */
    fun selectedFlow(): StateFlow<Set<Item>> = selected
}
