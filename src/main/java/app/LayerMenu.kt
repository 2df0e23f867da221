package app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/*
 * The menu of the layers screen's "add layer" button: its entries, the list they are shown in
 * and the dialog holding the list.
 */

/**
 * Entry of a menu: a title, description and icon (resources), or a section header ([header]).
 * @param id what the entry does
 */
class LayerMenuItem(val id: Long) {

    var title: Int = 0
    var description: Int = 0
    var icon: Int = 0
    var enabled: Boolean = true

    /** Text of a section header, null for an entry. */
    var header: String? = null

    companion object {
        /** A section header titled [title]. */
        fun create(title: String): LayerMenuItem = LayerMenuItem(-1L).apply {
            header = title
            enabled = false
        }
    }
}

/**
 * Adapter of a [RecyclerBuilder]'s list.
 */
class RecyclerAdapter(private val items: List<LayerMenuItem>, private val selectable: Boolean)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A tap on an entry. */
    interface OnItemClickListener {
        fun onItemClick(adapter: RecyclerAdapter, item: LayerMenuItem, position: Int)
    }

    var listener: OnItemClickListener? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
        return object : RecyclerView.ViewHolder(v) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val ctx = holder.itemView.context
        val title = holder.itemView.findViewById<TextView>(android.R.id.text1)
        val desc = holder.itemView.findViewById<TextView>(android.R.id.text2)
        if (item.header != null) {
            title.text = item.header
            desc.text = ""
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            title.text = if (item.title != 0) ctx.getString(item.title) else ""
            desc.text = if (item.description != 0) ctx.getString(item.description) else ""
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
        }
        holder.itemView.isEnabled = item.enabled
        holder.itemView.alpha = if (item.enabled || item.header != null) 1f else 0.5f
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (selectable && item.enabled && pos >= 0) {
                listener?.onItemClick(this, items[pos], pos)
            }
        }
    }
}

/**
 * Builds a list of [LayerMenuItem]s in a recycler view.
 */
class RecyclerBuilder(private val ctx: Context) {

    private var items: List<LayerMenuItem> = emptyList()
    private var selectable = false
    private var listener: RecyclerAdapter.OnItemClickListener? = null
    private var adapter: RecyclerAdapter? = null

    /** Entries of the list; [selectable] lets taps on them through. */
    fun setItems(items: List<LayerMenuItem>, selectable: Boolean) {
        this.items = items
        this.selectable = selectable
    }

    fun setOnItemClickListener(listener: RecyclerAdapter.OnItemClickListener) {
        this.listener = listener
    }

    /** Checks the list is set up. */
    fun prepare() {
        check(items.isNotEmpty()) { "no items" }
    }

    /** Makes the adapter of the list. */
    fun prepareAdapter() {
        adapter = RecyclerAdapter(items, selectable).also { it.listener = listener }
    }

    /** The recycler view showing the list. */
    fun createView(): View {
        val rv = RecyclerView(ctx)
        rv.layoutManager = LinearLayoutManager(ctx)
        rv.adapter = adapter ?: RecyclerAdapter(items, selectable).also { it.listener = listener }
        return rv
    }
}

/**
 * Dialog holding a view, with a title and icon.
 */
class LayerDialog private constructor(private val dialog: AlertDialog) {

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    /** True while shown. */
    fun isShowing(): Boolean = dialog.isShowing

    /**
     * Builder of a [LayerDialog]; [cancelable]: closed by the back key or a tap beside it.
     */
    class Builder(private val ctx: Context, cancelable: Boolean) {

        private val builder = AlertDialog.Builder(ctx).setCancelable(cancelable)

        fun setTitleAndIcon(titleRes: Int, iconRes: Int): Builder {
            builder.setTitle(titleRes)
            builder.setIcon(iconRes)
            return this
        }

        /** The dialog's content; [scrollable]: the view scrolls by itself. */
        fun setView(view: View, scrollable: Boolean): Builder {
            builder.setView(view)
            return this
        }

        fun build(): LayerDialog = LayerDialog(builder.create())
    }
}
