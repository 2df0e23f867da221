package common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

/**
 * Adapter of a text field's suggestions (an AutoCompleteTextView): one row an item of type [T],
 * shown by its text and filled by [bindItem] in its [Holder]; typing keeps the items that hold the
 * typed text. The base `ItemAdapter<VH, T>` that o/HistoryAdapter.kt extends (the build's
 * o.ItemAdapter is another class of that name: a RecyclerView adapter of list rows).
 */
abstract class ItemAdapter<VH : ItemAdapter.Holder, T : Any>(
    private val context: Context,
    private val items: List<T>
) : BaseAdapter(), Filterable {

    /** Row of one item: its text. */
    open class Holder(val view: TextView) {

        /** The text takes as many lines as it needs (true) or one (false). */
        fun setMultiline(enabled: Boolean) {
            view.isSingleLine = !enabled
        }
    }

    // items that the typed text keeps
    private var shown: List<T> = items

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): T = shown[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = (convertView?.tag as? Holder ?: Holder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false) as TextView)) as VH
        holder.view.tag = holder
        bindItem(holder, getItem(position), position)
        return holder.view
    }

    /** Shows [item] of [position] in the row of [holder]. */
    open fun bindItem(holder: VH, item: T, position: Int) {
        holder.view.text = item.toString()
    }

    override fun getFilter(): Filter = object : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val typed = constraint?.toString()?.trim().orEmpty()
            val kept = if (typed.isEmpty()) items else items.filter { it.toString().contains(typed, true) }
            return FilterResults().apply {
                values = kept
                count = kept.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            shown = results?.values as? List<T> ?: items
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence = resultValue?.toString() ?: ""
    }
}
