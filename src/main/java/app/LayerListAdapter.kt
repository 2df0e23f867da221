package app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import o.Layer
import o.LayerFileData
import o.LayerMapBasic
import o.ListItem
import o.Project
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Screen a project's layer list is shown in. */
typealias LayerHost = o.BaseActivity

/**
 * Row of a project's layer list: the layer, with the title, description and icon it fills in
 * ([Layer.fillItem]).
 */
open class LayerListItem(val projectLayer: Layer) : ListItem(0L) {

    init {
        projectLayer.fillItem(this)
    }
}

/** Kind of the layer of a layer list's row (database, file data or map), null for other rows. */
fun ListItem.type(): o.LayerType? = (this as? LayerListItem)?.projectLayer?.getType()

/** Row of a layer of features kept in the project database. */
class DatabaseLayerItem(val dbLayer: LayerDb) : LayerListItem(dbLayer)

/** Row of a layer shown from a data file. */
class FileLayerItem(val fileLayer: LayerFileData) : LayerListItem(fileLayer)

/** Row of a map layer. */
class MapLayerItem(val mapLayer: LayerMapBasic) : LayerListItem(mapLayer)

/**
 * List of the layers of [project], shown in the recycler view of [layout] (view_layer_list_main).
 * A tap on a row goes to [onItemClick].
 * @param host screen the list is shown in
 * @param kind where the list is shown
 */
open class LayerListAdapter(
        val host: LayerHost,
        val project: Project,
        val kind: Kind,
        val layout: FrameLayout
) {

    /** Where a layer list is shown. */
    enum class Kind {
        /** The layers screen. */
        MAIN_LIST,
        /** The side panel of the main screen. */
        DRAWER_MENU
    }

    /** Rows shown now. */
    val items = ArrayList<LayerListItem>()

    private val recycler: RecyclerView = layout.findViewById(R.id.recycler_view_layers)

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(android.R.layout.simple_list_item_2, parent, false)
            return object : RecyclerView.ViewHolder(v) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = item.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = item.subtitle
            holder.itemView.setOnClickListener { onItemClick(it, items.getOrNull(holder.adapterPosition)) }
        }
    }

    init {
        recycler.layoutManager = LinearLayoutManager(host)
        recycler.adapter = adapter
    }

    private var registered = false

    /**
     * Fills the list again with the project's layers, and from now on again whenever a layer
     * changes ([o.LayerEvents.Changed]), until [clear].
     */
    fun refresh() {
        if (!registered) {
            EventBus.getDefault().register(this)
            registered = true
        }
        items.clear()
        for (layer in project.layers) {
            items.add(when (layer) {
                is LayerDb -> DatabaseLayerItem(layer)
                is LayerFileData -> FileLayerItem(layer)
                is LayerMapBasic -> MapLayerItem(layer)
                else -> LayerListItem(layer)
            })
        }
        adapter.notifyDataSetChanged()
    }

    /** Reads the project's layers again (as [refresh]). */
    fun reload() = refresh()

    /** A layer of the project was added or changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: o.LayerEvents.Changed) {
        refresh()
    }

    /** Empties the list and stops following the layers' changes. */
    fun clear() {
        if (registered) {
            EventBus.getDefault().unregister(this)
            registered = false
        }
        items.clear()
        adapter.notifyDataSetChanged()
    }

    /** A tap on the row [view] of [e]. */
    open fun onItemClick(view: View?, e: ListItem?) {}

    /** Opens the file layer of [item]: shows or hides it on the map. */
    fun openItem(item: FileLayerItem, view: View, animate: Boolean) = toggle(item.projectLayer)

    /** Opens the map layer of [item]: shows or hides it on the map. */
    fun openItem(item: MapLayerItem, view: View, animate: Boolean) = toggle(item.projectLayer)

    /** Opens the data layer of [item] on the layer screen (its basics, attributes, labels and style). */
    fun showItem(view: View, item: DatabaseLayerItem, animate: Boolean) =
            LayerImportActivity.startDisplay(host, project, item.dbLayer.getId())

    /** Shows or hides [layer] on the map; the project stores which layers are shown. */
    protected fun toggle(layer: Layer) {
        project.setLayerLoaded(layer, !layer.isVisible())
        project.saveProject()
        refresh()
    }
}
