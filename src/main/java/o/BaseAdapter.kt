package o

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * List adapter of [entries]: a row's holder comes from [createHolder], its entry is bound by
 * [bindEntry] (the map items list, [MapItemsGroupsFragment]).
 */
abstract class BaseAdapter(private val context: Context, private val entries: List<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindEntry(holder: RecyclerView.ViewHolder, entry: Any?, position: Int)

    override fun getItemCount(): Int = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createHolder(LayoutInflater.from(context), parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindEntry(holder, entries[position], position)
}
