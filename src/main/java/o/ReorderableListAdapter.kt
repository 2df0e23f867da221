package o

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * List of [ListItem]s whose order the user changes by dragging a row; a tap on a row goes to the
 * [OnItemClickListener]. The list given to it ([items]) is reordered in place.
 */
class ReorderableListAdapter(private val activity: Activity, val items: MutableList<ListItem>) :
    RecyclerView.Adapter<ReorderableListAdapter.Holder>() {

    /** Tap on a row. */
    interface OnItemClickListener<T> {
        fun onItemClick(adapter: ReorderableListAdapter, item: T, position: Int)
    }

    var onItemClickListener: OnItemClickListener<ListItem>? = null

    class Holder(val row: LinearLayout, val icon: ImageView, val title: TextView, val text: TextView) :
        RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val icon = ImageView(activity)
        val title = TextView(activity)
        val text = TextView(activity)
        val texts = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(text)
        }
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(icon)
            addView(texts)
        }
        return Holder(row, icon, title, text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.text.text = item.titleInfo
        if (item.iconRes != 0) holder.icon.setImageResource(item.iconRes) else holder.icon.setImageDrawable(null)
        holder.row.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, items[pos], pos)
        }
    }

    override fun getItemCount(): Int = items.size

    /** Draws the row at [position] again. */
    fun refreshItem(position: Int) = notifyItemChanged(position)

    /** Moves the row at [from] to [to]. */
    fun moveItem(from: Int, to: Int) {
        if (from == to) return
        if (from < to) for (i in from until to) Collections.swap(items, i, i + 1)
        else for (i in from downTo to + 1) Collections.swap(items, i, i - 1)
        notifyItemMoved(from, to)
    }

    /**
     * Makes a [ReorderableListAdapter] for the rows of [activity].
     */
    class Builder(private val activity: Activity) {

        private var items: MutableList<ListItem> = ArrayList()
        private var listener: OnItemClickListener<ListItem>? = null
        private var adapter: ReorderableListAdapter? = null

        fun setItems(items: MutableList<ListItem>): Builder = apply { this.items = items }

        fun setOnItemClickListener(listener: OnItemClickListener<ListItem>): Builder = apply { this.listener = listener }

        fun build(): ReorderableListAdapter =
            ReorderableListAdapter(activity, items).also { it.onItemClickListener = listener; adapter = it }

        /** Shows the built list in [recyclerView]. */
        fun attach(recyclerView: RecyclerView): RecyclerView {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter ?: build()
            return recyclerView
        }
    }

    companion object {

        /** Rows of [recyclerView] are reordered by dragging them up or down. */
        @JvmStatic
        fun setupList(recyclerView: RecyclerView, adapter: ReorderableListAdapter) {
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
                override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                    adapter.moveItem(vh.bindingAdapterPosition, target.bindingAdapterPosition)
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            }).attachToRecyclerView(recyclerView)
        }
    }
}
