package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * List of [ListItem] rows in a RecyclerView: [setup] fills it (see [ListViewFactory.setup]) and
 * sets its listeners; [attachTo] puts it into the RecyclerView of a layout.
 */
class ItemList(val context: Context, setup: (ItemList) -> Unit) : ItemListHost {

    var adapter: ItemAdapter? = null
        private set
    private var recyclerView: RecyclerView? = null
    private var visible = true

    /** Rows may be selected (highlighted on a click). */
    var isSelectable = false

    init {
        setup(this)
    }

    /** Rows of the list ([items]). */
    fun setItems(items: List<ListItem>) = attachAdapter(ItemAdapter(context, items))

    override fun context(): Context = context

    override fun attachAdapter(adapter: ItemAdapter) {
        this.adapter = adapter
        recyclerView?.adapter = adapter
    }

    fun show() {
        visible = true
        recyclerView?.visibility = View.VISIBLE
    }

    /** Shows the rows again after the items changed. */
    fun reload() {
        adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ItemAdapter.OnItemClickListener) {
        adapter?.setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
            override fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int) {
                if (isSelectable) item.isSelected = true
                listener.onItemClick(adapter, item, position)
            }
        })
    }

    /** A long click opens the row's menu ([ItemAdapter.OnItemLongClickListener.onItemMenu]). */
    fun setOnItemLongClickListener(listener: ItemAdapter.OnItemLongClickListener) {
        adapter?.setOnItemLongClickListener(object : ItemAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: ItemAdapter, item: ListItem, position: Int): Boolean {
                val row = recyclerView?.findViewHolderForAdapterPosition(position)?.itemView
                if (row != null) listener.onItemMenu(item, row)
                return listener.onItemLongClick(adapter, item, position)
            }
        })
    }

    /** Shows the list in the RecyclerView [recyclerId] of [container]. */
    fun attachTo(container: ViewGroup, recyclerId: Int) = attach(container.findViewById(recyclerId))

    /** Shows the list in [rv]. */
    fun attach(rv: RecyclerView) {
        if (rv.layoutManager == null) rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        rv.visibility = if (visible) View.VISIBLE else View.GONE
        recyclerView = rv
    }

    /** A click on a row of an [ItemDialog] (its [list]). */
    interface OnItemClickListener {
        fun onItemClick(dialog: ItemList, item: AboutItem, position: Int)
    }
}

/**
 * A list that shows the rows of an [ItemAdapter] ([ItemList], [app.ListDialog]): what
 * [create] of ListViewFactory.kt fills.
 */
interface ItemListHost {

    fun context(): Context

    /** Shows the rows of [adapter]. */
    fun attachAdapter(adapter: ItemAdapter)

    /** Which items [ItemListFragment] leaves out; none by default. */
    fun getItemFilter(): ItemSettings.Filter = ItemSettings.Filter { false }

    /** An item of [ItemListFragment] was tapped. */
    fun onItemSelected(item: ListItem) {}
}
