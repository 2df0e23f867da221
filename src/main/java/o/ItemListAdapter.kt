package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter of a plain list of [ListItem] rows (icon, title, subtitle), with optional header views
 * above the rows. A click on a row goes to the [Callback].
 */
class ItemListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Receiver of clicks on the rows. */
    fun interface Callback {
        fun onItemClick(adapter: ItemListAdapter, item: ListItem, position: Int)
    }

    /** Says which rows a list shows, and what a tap on a row's [View] does. */
    interface Listener {
        fun isVisible(item: ListItem): Boolean

        fun bind(item: ListItem, view: View)
    }

    /** Gets taps on the rows (with the callback). */
    var listener: Listener? = null

    private val headers = ArrayList<View>()

    private var items: List<ListItem> = ArrayList()

    private var callback: Callback? = null

    /** Rows are drawn with less padding. */
    var compact: Boolean = false

    /** Shows [items]: the adapter keeps the list, so later changes to it show once notified. */
    fun setItems(items: List<ListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItems(): List<ListItem> = items

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** Adds [view] above the rows (below the headers added before). */
    fun addHeaderView(view: View) {
        headers.add(view)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = headers.size + items.size

    override fun getItemViewType(position: Int): Int =
        if (position < headers.size) TYPE_HEADER_BASE + position else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType >= TYPE_HEADER_BASE) {
            val header = headers[viewType - TYPE_HEADER_BASE]
            (header.parent as? ViewGroup)?.removeView(header)
            return object : RecyclerView.ViewHolder(header) {}
        }
        return RowHolder(createRow())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is RowHolder) {
            return
        }
        val index = position - headers.size
        val item = items[index]
        holder.title.text = item.getTitle(context)
        val sub = item.getSubtitle(context)
        holder.subtitle.text = sub
        holder.subtitle.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
        val icon: Drawable? = item.getIconDrawable(context)
        holder.icon.setImageDrawable(icon)
        holder.icon.visibility = if (icon == null) View.GONE else View.VISIBLE
        holder.itemView.isEnabled = item.isEnabled()
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition - headers.size
            if (pos >= 0 && pos < items.size) {
                callback?.onItemClick(this, items[pos], pos)
                listener?.bind(items[pos], holder.itemView)
            }
        }
    }

    private fun createRow(): LinearLayout {
        val density = context.resources.displayMetrics.density
        val pad = ((if (compact) 8 else 16) * density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            isClickable = true
            addView(ImageView(context).apply {
                val size = (32 * density).toInt()
                layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = pad }
            })
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context))
                addView(TextView(context))
            })
        }
    }

    private class RowHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val icon: ImageView = row.getChildAt(0) as ImageView
        private val texts = row.getChildAt(1) as LinearLayout
        val title: TextView = texts.getChildAt(0) as TextView
        val subtitle: TextView = texts.getChildAt(1) as TextView
    }

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_HEADER_BASE = 1000
    }

    /** Made and set up by [init] (e.g. its rows and listeners). */
    constructor(context: Context, init: (ItemListAdapter) -> Unit) : this(context) {
        init(this)
    }

    /** Rows can be selected. */
    var isSelectable: Boolean = false

    private var recyclerView: RecyclerView? = null

    /** Draws the rows again. */
    fun rebuild() = notifyDataSetChanged()

    /** A click on a clickable row goes to [listener] with the row's view. */
    fun setItemClickListener(listener: BaseListAdapter.ItemClickListener) {
        setCallback { _, item, position ->
            if (listener.isClickable(item)) {
                val view = recyclerView?.findViewHolderForAdapterPosition(position + headers.size)?.itemView
                listener.onItemClick(item, view ?: recyclerView ?: View(context))
            }
        }
    }

    /** A click on a row goes to [listener] with the row's position. */
    fun setOnItemClickListener(listener: BaseListAdapter.OnItemClickListener) {
        setCallback { _, item, position -> if (clickable) listener.onItemClicked(BaseListAdapter, item, position) }
    }

    private var clickable = true

    /** Rows take clicks (true by default). */
    fun setItemsClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    /** The list view the rows are shown in, once attached. */
    fun recyclerView(): RecyclerView? = recyclerView

    /** Shows the rows in the list view [recyclerViewId] of [container]. */
    fun attachTo(container: View, recyclerViewId: Int): ItemListAdapter {
        val rv = container.findViewById<RecyclerView>(recyclerViewId)
        if (rv.layoutManager == null) {
            rv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        }
        rv.adapter = this
        recyclerView = rv
        return this
    }

    /** Receiver of clicks on the rows (the form list screens implement). */
    interface ItemListener {
        fun onItemClick(adapter: ItemListAdapter, item: ListItem, position: Int)
    }
}
