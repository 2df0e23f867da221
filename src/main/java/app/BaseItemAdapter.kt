package app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/**
 * Spinner adapter of a list of items: the row of each position is created by
 * [onCreateViewHolder] for the type of the position ([getItemViewType]), filled by [bindItem] and
 * given the state it is shown in by [onBindState], in the closed spinner as in its drop-down list.
 *
 * @param context context the rows are inflated in
 * @param items items shown, one a row
 */
internal abstract class BaseItemAdapter<T>(
    context: Context,
    private val items: List<T>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /** Holders of the rows created so far, with the type each was created for, by row view. */
    private val holders = WeakHashMap<View, Pair<Int, RecyclerView.ViewHolder>>()

    /**
     * Creates the holder of a new row of [viewType].
     */
    abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * Fills the row of [provider] with [item] of [position].
     */
    abstract fun bindItem(provider: RecyclerView.ViewHolder, item: T, position: Int)

    /**
     * Gives the row of [holder], just filled, the [state] it is shown in.
     */
    abstract fun onBindState(state: RowState, holder: RecyclerView.ViewHolder)

    /**
     * The items shown.
     */
    fun items(): List<T> = items

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    /**
     * Item of [position]; with [orNull], null for a position out of the items instead of an error.
     */
    fun getItem(position: Int, orNull: Boolean): T? =
        if (orNull) items.getOrNull(position) else items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Type of the row of [position]: every position holds an item, type 1.
     */
    override fun getItemViewType(position: Int): Int = 1

    /**
     * Position of [item] in the items, -1 when it is not there.
     */
    fun positionOf(item: T): Int = items.indexOf(item)

    /**
     * Position of the first item (no rows come before the items).
     */
    fun selectedPosition(): Int = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bindRow(position, convertView, parent, RowState.SELECTED)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bindRow(position, convertView, parent, RowState.DROP_DOWN)

    private fun bindRow(position: Int, convertView: View?, parent: ViewGroup, state: RowState): View {
        val type = getItemViewType(position)
        // the spinner hands back rows of any type: a row is used again only for its own type
        val holder = convertView?.let { holders[it] }?.takeIf { it.first == type }?.second
            ?: onCreateViewHolder(inflater, parent, type).also { holders[it.itemView] = type to it }
        bindItem(holder, items[position], position)
        onBindState(state, holder)
        return holder.itemView
    }
}
