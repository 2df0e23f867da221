package app

import android.view.View
import androidx.fragment.app.FragmentActivity
import o.BaseMapFragment as ItemListFragment

/**
 * Base of a handler of a list's items (MapSourceMenuHandler, ProviderMenuHandler): a tap on an
 * item and its menu at a view, for the list page [fragment] of the map manager.
 */
abstract class ItemMenuHandler<T>(private val fragment: ItemListFragment) {

    /** The list told of a change of an item by its menu. */
    fun interface Callback {
        fun onChanged()
    }

    abstract fun onItemClick(entry: T)

    abstract fun showMenu(anchorView: View, entry: T, callback: Callback)

    /** Screen of the list. */
    fun activity(): FragmentActivity = fragment.requireActivity()

    /** The screen is open to pick one item for its caller (the map manager's single mode). */
    fun isPickMode(): Boolean = fragment.viewModel.isSingleMode()
}
