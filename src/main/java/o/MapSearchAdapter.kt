package o

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of the map search ([MapSearchFragment]): each of [items] with its title and subtitle; a tap
 * opens the row's item, a long press the menu of its map, web service or online map. A row with no
 * item is a section title.
 */
class MapSearchAdapter(
    private val context: Context,
    private val callback: MapSearchCallback,
    private val items: List<MapListItem>
) : RecyclerView.Adapter<MapSearchAdapter.Holder>() {

    class Holder(view: View, val title: TextView, val subtitle: TextView) : RecyclerView.ViewHolder(view)

    /** Layout of a row. */
    var itemStyle: Int = android.R.layout.simple_list_item_2

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(itemStyle, parent, false)
        return Holder(view, view.findViewById(android.R.id.text1), view.findViewById(android.R.id.text2))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        holder.subtitle.visibility = if (item.subtitle.isEmpty()) View.GONE else View.VISIBLE
        val payload = item.payload
        holder.itemView.setOnClickListener(if (payload == null) null else View.OnClickListener { callback.onItemClick(item) })
        holder.itemView.setOnLongClickListener { v ->
            when (payload) {
                is MapSourceInfo -> callback.onMapSourceMenu(v, payload, ItemActionsMenu.Options())
                is ProviderSimple -> callback.onProviderMenu(v, payload, ItemActionsMenu.Options())
                is MapCreator -> callback.onMapCreatorMenu(v, payload, ItemActionsMenu.Options())
                else -> return@setOnLongClickListener false
            }
            true
        }
    }
}
