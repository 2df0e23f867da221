package o

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ExtendedListAdapter

/**
 * Adapter that shows [ListItem]s as [ListItemView] rows, with listeners for a click and a long
 * click on a row.
 */
open class ItemAdapter(
    context: Context,
    items: List<ListItem>
) : ExtendedListAdapter<ListItem, ItemAdapter.ItemViewHolder>(
    context,
    // a list given as mutable stays shared with the caller, who may change it and notify
    (items as? MutableList<ListItem>) ?: items.toMutableList()
) {

    /** Click on a row. */
    interface OnItemClickListener {
        fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int)
    }

    /** Long click on a row; true when it was consumed. */
    interface OnItemLongClickListener {
        fun onItemLongClick(adapter: ItemAdapter, item: ListItem, position: Int): Boolean =
            onItemLongClick(item)

        /** Long click on [item]; true when it was consumed. */
        fun onItemLongClick(item: ListItem): Boolean = false

        /** Opens the menu of [item], whose row is [view] (lists built by [ItemList]). */
        fun onItemMenu(item: ListItem, view: android.view.View) {}
    }

    /** Holder of one row. */
    class ItemViewHolder(val view: ListItemView) : RecyclerView.ViewHolder(view) {

        /** Second line of the row. */
        fun setTextSec(text: CharSequence) = view.setTextSec(text)
    }

    private var clickListener: OnItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        longClickListener = listener
    }

    /**
     * Item at [position]; with [includeHeaders] the position counts the header rows too.
     */
    fun findItem(position: Int, includeHeaders: Boolean): ListItem? = getItem(position, includeHeaders)

    override fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = ListItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        configure(view)
        return ItemViewHolder(view)
    }

    /** Called once for each new row [view], for subclasses to set it up (e.g. its display mode). */
    open fun configure(view: ListItemView) {}

    /** Shows the rows again (all of them: [z] is not used by these rows). */
    fun refresh(z: Boolean) = notifyDataSetChanged()

    override fun onBindItem(holder: ItemViewHolder, item: ListItem, position: Int) {
        holder.view.setupFromItem(item)
        holder.view.setOnClickListener {
            clickListener?.onItemClick(this, item, holder.bindingAdapterPosition)
        }
        holder.view.setOnLongClickListener {
            longClickListener?.onItemLongClick(this, item, holder.bindingAdapterPosition) ?: false
        }
        bind(holder, item, position)
    }

    /** Called after the row of [item] got its texts and icon, for subclasses to add to it. */
    open fun bind(vh: ItemViewHolder, item: ListItem, pos: Int) {}
}
