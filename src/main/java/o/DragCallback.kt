package o

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Moves the rows of a list (or the cells of a grid) by dragging them after a long press: each
 * step of a drag is offered to the [listener]; when it takes it, the [adapter] moves its item.
 */
class DragCallback(private val adapter: RecyclerAdapterBase, private val listener: Listener) :
    ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {

    /** Told of an item dragged from [fromPosition] to [toPosition]; false keeps it in place. */
    interface Listener {
        fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean
    }

    override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = vh.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        if (!listener.onItemMoved(from, to)) return false
        adapter.moveItem(from, to)
        return true
    }

    override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
    }
}
