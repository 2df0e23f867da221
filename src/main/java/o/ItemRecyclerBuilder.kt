package o

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ItemMoveCallback

/**
 * Builds a list of [ItemAdapter] rows (the point screen's pages): [setup] chooses its adapter, its
 * options and its listeners, [build] sets them on the list view of a layout. (The list builder
 * over [TagChipBinderBase] rows is [RecyclerViewBuilder].)
 */
class ItemRecyclerBuilder(private val context: Context, setup: (ItemRecyclerBuilder) -> Unit) {

    /** Click on the row at [position]. */
    fun interface OnItemClickListener {
        fun onItemClick(adapter: ItemAdapter, holder: ItemAdapter.ItemViewHolder, position: Int)
    }

    /** Long click on the row at [position]; true when it was consumed. */
    fun interface OnItemLongClickListener {
        fun onItemLongClick(adapter: ItemAdapter, holder: ItemAdapter.ItemViewHolder, position: Int): Boolean
    }

    private var adapter: ItemAdapter? = null
    private var fastScroller = false
    private var dragAndDrop = false
    private var clickListener: OnItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    init {
        setup(this)
    }

    fun setAdapter(adapter: ItemAdapter) {
        this.adapter = adapter
    }

    /** The list shows its scroll bar. */
    fun enableFastScroller() {
        fastScroller = true
    }

    /** Rows can be moved by a long press and drag. */
    fun enableDragAndDrop() {
        dragAndDrop = true
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        longClickListener = listener
    }

    /** Sets the list up in the list view [listId] of [root]; returns that view. */
    fun build(root: View, listId: Int): RecyclerView {
        val rv: RecyclerView = root.findViewById(listId)
        rv.layoutManager = LinearLayoutManager(context)
        rv.isVerticalScrollBarEnabled = fastScroller
        val a = adapter ?: return rv
        fun holderAt(position: Int) =
            rv.findViewHolderForAdapterPosition(position) as? ItemAdapter.ItemViewHolder
        a.setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
            override fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int) {
                val holder = holderAt(position) ?: return
                clickListener?.onItemClick(adapter, holder, position)
            }
        })
        a.setOnItemLongClickListener(object : ItemAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: ItemAdapter, item: ListItem, position: Int): Boolean {
                val holder = holderAt(position) ?: return false
                return longClickListener?.onItemLongClick(adapter, holder, position) ?: false
            }
        })
        rv.adapter = a
        if (dragAndDrop) {
            ItemTouchHelper(ItemMoveCallback(a, null, ItemTouchHelper.UP or ItemTouchHelper.DOWN, true))
                .attachToRecyclerView(rv)
        }
        return rv
    }
}
