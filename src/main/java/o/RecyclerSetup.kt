package o

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/** Moving the rows of a [MenuAdapter]'s list by dragging them. */
object RecyclerSetup {

    /**
     * Rows of [rv] are dragged up and down; each step moves the item in [adapter]'s items first,
     * then asks [listener], and moves it back if the listener refuses.
     */
    fun attach(rv: RecyclerView, adapter: MenuAdapter, listener: SwipeCallbacks.Listener) {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder,
                                to: RecyclerView.ViewHolder): Boolean {
                val fromPos = from.bindingAdapterPosition
                val toPos = to.bindingAdapterPosition
                if (fromPos !in adapter.items.indices || toPos !in adapter.items.indices) {
                    return false
                }
                Collections.swap(adapter.items, fromPos, toPos)
                if (!listener.onMove(fromPos, toPos)) {
                    Collections.swap(adapter.items, fromPos, toPos)
                    return false
                }
                adapter.notifyItemMoved(fromPos, toPos)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }).attachToRecyclerView(rv)
    }
}
