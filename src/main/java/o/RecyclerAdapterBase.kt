package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import java.util.Collections

/**
 * Adapter of a list of [items]: a subclass makes the rows' holders and binds an item to one; rows
 * may be dragged by their handles once the list is given a [DragDropHelper] (see [DragDrop]).
 */
abstract class RecyclerAdapterBase(
        protected val context: Context,
        private val items: MutableList<*>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Helper that drags the rows, set by [DragDrop.attach]. */
    var dragDropHelper: DragDropHelper? = null

    abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindItem(holder: RecyclerView.ViewHolder, item: Any, pos: Int)

    /** Lets the rows of [holder] start a drag through [dragDropHelper]. */
    open fun attachDragDrop(dragDropHelper: DragDropHelper, holder: RecyclerView.ViewHolder) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            onCreateViewHolder(LayoutInflater.from(parent.context), parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindItem(holder, items[position]!!, position)
        dragDropHelper?.let { attachDragDrop(it, holder) }
    }

    override fun getItemCount(): Int = items.size

    /** Item at [pos], null outside the list. */
    open fun getItem(pos: Int): Any? = items.getOrNull(pos)

    /** Moves the item at [from] to [to]. */
    fun moveItem(from: Int, to: Int) {
        if (from == to || from !in items.indices || to !in items.indices) return
        if (from < to) {
            for (i in from until to) Collections.swap(items, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(items, i, i - 1)
        }
        notifyItemMoved(from, to)
    }

    /** How the rows are laid out. */
    enum class ListMode { LIST, GRID }

    fun interface ItemClickListener {
        fun onItemClicked(adapter: RecyclerAdapterBase, item: SpinnerItem, position: Int)
    }

    fun interface ItemMenuListener {
        fun onItemLongClicked(adapter: RecyclerAdapterBase, item: SpinnerItem, position: Int): Boolean
    }
}

/** Callbacks of dragging rows of a list. */
object DragCallbacks {

    /** Asked whether the row dragged from [from] may move to [to]. */
    interface Listener {
        fun onItemMove(from: Int, to: Int): Boolean
    }
}

/** Drags rows of a list (an [ItemTouchHelper]), asking its [listener] before each move. */
class DragDropHelper(private val adapter: RecyclerAdapterBase, private val listener: DragCallbacks.Listener,
                     longPressDrag: Boolean) {

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = vh.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (!listener.onItemMove(from, to)) return false
            adapter.moveItem(from, to)
            return true
        }

        override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean = longPressDrag
    })

    fun attachTo(rv: RecyclerView) = touchHelper.attachToRecyclerView(rv)

    /** Starts dragging the row of [holder]. */
    fun startDrag(holder: RecyclerView.ViewHolder) = touchHelper.startDrag(holder)
}

/** Reordering of a list's rows by dragging their handles. */
object DragDrop {

    private var dragIcon: Drawable? = null

    /** Lets the rows of [rv] (shown by [adapter]) be dragged; [listener] allows each move. */
    @JvmStatic
    fun attach(rv: RecyclerView, adapter: RecyclerAdapterBase, listener: DragCallbacks.Listener,
               longPressDrag: Boolean): DragDropHelper {
        val helper = DragDropHelper(adapter, listener, longPressDrag)
        helper.attachTo(rv)
        adapter.dragDropHelper = helper
        return helper
    }

    /** A touch on one of [handles] starts dragging the row of [holder]. */
    @JvmStatic
    fun attachHolder(helper: DragDropHelper, holder: RecyclerView.ViewHolder, handles: Array<View>) {
        handles.forEach { handle ->
            handle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    helper.startDrag(holder)
                }
                false
            }
        }
    }

    /** Loads the icon of the drag handles with the context of [rv]. */
    @JvmStatic
    fun attachDragIcon(rv: RecyclerView) {
        dragIcon = ContextCompat.getDrawable(rv.context, R.drawable.ic_drag_vertical)
    }

    /** Icon of the drag handles, a new one for each row. */
    @JvmStatic
    fun getDragIcon(): Drawable? = dragIcon?.constantState?.newDrawable()?.mutate()
}
