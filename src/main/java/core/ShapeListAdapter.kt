package core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import o.ListItem
import o.ListItemView

/**
 * Adapter of a list made by [RecyclerViewBuilder]: one [ListItemView] a row, filled from its
 * [ListItem]; rows are decorated, marked selected and clicked through the handlers set on it.
 */
open class ShapeListAdapter(val context: Context, private val data: List<ListItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Look of the rows: plain rows, or cards set apart by padding. */
    enum class LayoutStyle { STANDARD, CARDS }

    /** Changes a row after it is filled from its item. */
    fun interface ItemDecorator {
        fun decorate(view: ListItemView, item: ListItem, position: Int)
    }

    /** Tells which items are shown selected. */
    fun interface SelectionHandler {
        fun isSelected(item: ListItem): Boolean
    }

    fun interface ItemClickListener {
        fun onItemClick(adapter: ShapeListAdapter, item: ListItem, position: Int)
    }

    fun interface ItemLongClickListener {
        fun onItemLongClick(adapter: ShapeListAdapter, item: ListItem, position: Int): Boolean
    }

    private var notifyOnChange = true
    private var itemDecorator: ItemDecorator? = null
    private var selectionHandler: SelectionHandler? = null
    private var clickListener: ItemClickListener? = null
    private var longClickListener: ItemLongClickListener? = null
    private var layoutStyle = LayoutStyle.STANDARD

    /** Whether a change of a handler or style redraws the rows at once. */
    fun setNotifyOnChange(notify: Boolean) {
        notifyOnChange = notify
    }

    fun setItemDecorator(decorator: ItemDecorator?) {
        itemDecorator = decorator
        changed()
    }

    fun setSelectionHandler(handler: SelectionHandler?) {
        selectionHandler = handler
        changed()
    }

    fun setOnItemClickListener(listener: ItemClickListener?) {
        clickListener = listener
    }

    fun setOnItemLongClickListener(listener: ItemLongClickListener?) {
        longClickListener = listener
        changed()
    }

    fun setLayoutStyle(style: LayoutStyle) {
        layoutStyle = style
        changed()
    }

    private fun changed() {
        if (notifyOnChange) notifyDataSetChanged()
    }

    /** Sets up a new row view. */
    open fun setupItemView(itemView: ListItemView) {}

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ListItemView(parent.context).also { setupItemView(it) }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val row = holder.itemView as ListItemView
        row.setupFromItem(item)
        bindHandlers(row, item, holder)
    }

    /** Decoration, selection, click and long click of the row [view] of [item]. */
    protected fun bindHandlers(view: View, item: ListItem, holder: RecyclerView.ViewHolder) {
        if (view is ListItemView) itemDecorator?.decorate(view, item, holder.bindingAdapterPosition)
        view.isActivated = selectionHandler?.isSelected(item) == true
        view.setOnClickListener { clickListener?.onItemClick(this, item, holder.bindingAdapterPosition) }
        val longClick = longClickListener
        view.setOnLongClickListener(if (longClick == null) null
            else View.OnLongClickListener { longClick.onItemLongClick(this, item, holder.bindingAdapterPosition) })
        if (layoutStyle == LayoutStyle.CARDS) {
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(8, 4, 8, 4)
        }
    }
}
