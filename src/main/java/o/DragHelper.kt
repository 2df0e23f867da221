package o

import android.content.ClipData
import android.view.DragEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/**
 * Drag and drop of the views of a panel onto each other (see [DragButtonPanel]): a long click
 * starts dragging a view, a view dropped on a container that listens for drops is handed to its
 * [DropListener] with the container.
 */
class DragHelper private constructor() {

    /**
     * Receives a view dropped on a container.
     */
    fun interface DropListener {

        /**
         * [dragged] was dropped on [target], [deltaX] and [deltaY] from the target's top left.
         */
        fun onDrop(dragged: View, target: View, deltaX: Float, deltaY: Float)
    }

    /**
     * Let [container] take views dropped on it and hand them to [listener].
     *
     * @return true when the container listens for drops
     */
    fun attachDropListener(container: View, listener: DropListener): Boolean {
        container.setOnDragListener { target, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> event.localState is View
                DragEvent.ACTION_DROP -> {
                    val dragged = event.localState as? View ?: return@setOnDragListener false
                    listener.onDrop(dragged, target, event.x, event.y)
                    true
                }
                else -> true
            }
        }
        return true
    }

    /**
     * Let a long click on [view] start dragging it.
     *
     * @return true when the view can be dragged
     */
    fun canDrag(view: View): Boolean {
        view.setOnLongClickListener {
            it.startDragAndDrop(ClipData.newPlainText("", it.tag?.toString() ?: ""),
                View.DragShadowBuilder(it), it, 0)
        }
        return true
    }

    companion object {
        @JvmField
        val instance = DragHelper()

        // the drag helper attached to each list, replaced when the list is attached again
        private val attached = WeakHashMap<RecyclerView, ItemTouchHelper>()

        /**
         * Lets the items of [rv] (shown by [adapter]) be moved by dragging (see [DragCallback]);
         * [listener] is asked for each move.
         */
        @JvmStatic
        fun attach(rv: RecyclerView, adapter: RecyclerAdapterBase,
                   listener: DragCallback.Listener) {
            attached.remove(rv)?.attachToRecyclerView(null)
            val helper = ItemTouchHelper(DragCallback(adapter, listener))
            helper.attachToRecyclerView(rv)
            attached[rv] = helper
        }

        /**
         * As [attach], for the rows of an [ItemAdapter]: a move the [listener] takes is shown at
         * once (the listener changes the items behind the list).
         */
        @JvmStatic
        fun attach(rv: RecyclerView, adapter: ItemAdapter, listener: DragCallback.Listener) {
            attached.remove(rv)?.attachToRecyclerView(null)
            val helper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or
                    ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
                override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                    val from = vh.bindingAdapterPosition
                    val to = target.bindingAdapterPosition
                    if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
                    if (!listener.onItemMoved(from, to)) return false
                    adapter.notifyItemMoved(from, to)
                    return true
                }

                override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
                }
            })
            helper.attachToRecyclerView(rv)
            attached[rv] = helper
        }
    }
}
