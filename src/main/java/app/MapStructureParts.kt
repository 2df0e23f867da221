package app

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.maps.services.Type
import java.io.File
import java.util.function.Supplier
import o.BaseFragment
import o.IconSource
import o.MapSourceFilter
import o.ListItem
import o.MapManager
import o.MapManagerActivity
import o.MapManagerViewModel
import o.MapProviderManager
import o.MapProviderRegistry
import o.MapSourceInfo
import o.OnlineMap
import o.SourceEntry
import org.json.JSONException
import org.json.JSONObject

// Parts of the map manager's structure page (app/MapStructurePanel.kt) that the first commit names
// but holds nowhere: its base, list controller, path bar, adapter, and the lists it shows.

/** Base of a map manager page: the manager's model, the page's view and a tap on a row. */
abstract class MapManagerPanel : BaseFragment() {

    /** The map manager's model, shared by its pages. */
    val viewModel: MapManagerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MapManagerViewModel::class.java)
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, viewState: Bundle?): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, savedInstanceState)

    /** A row of a map or a service: picked as on the manager's list. */
    open fun onItemClicked(item: ListItem) {
        val data = item.data ?: return
        (activity as? MapManagerActivity)?.onEvent(SourceEntry.of(data))
    }
}

/** One list of the structure page: its id ("root", "online|name", "local|path", "ws|name"), title and parents. */
class ListController private constructor(val id: String, val title: CharSequence, parent: ListController?) {

    /** Lists above this one, the root first. */
    val parents: List<ListController> = if (parent == null) emptyList() else parent.parents + parent

    /** Scroll state of the list (JSON text), kept while a child list is shown. */
    var viewState: String? = null

    companion object {

        class Builder {
            var id = ""
            var title: CharSequence = ""
            var parent: ListController? = null
        }

        fun create(setup: (Builder) -> Unit): ListController =
            Builder().also(setup).let { ListController(it.id, it.title, it.parent) }
    }
}

/** Path bar: the shown list's parents and itself, each label opens its list. */
abstract class PathDataProvider(private val scrollView: HorizontalScrollView) {

    private var root: ListController? = null

    fun setRoot(root: ListController) {
        this.root = root
    }

    fun update(list: ListController, icon: IconSource) {
        val context = scrollView.context
        val row = LinearLayout(context)
        for (c in list.parents + list) {
            val label = TextView(context)
            label.text = if (c.id == root?.id) "" else c.title
            if (c.id == root?.id && icon is IconSource.ResourceIcon) {
                label.setCompoundDrawablesRelativeWithIntrinsicBounds(icon.resId, 0, 0, 0)
            }
            label.setPadding(16, 8, 16, 8)
            label.setOnClickListener { onListSelected(c) }
            row.addView(label)
        }
        scrollView.removeAllViews()
        scrollView.addView(row)
        scrollView.post { scrollView.fullScroll(View.FOCUS_RIGHT) }
    }

    abstract fun onListSelected(controller: ListController?)
}

/** Options of the page's list. */
class ItemsConfig(val showIcons: Boolean = true) {
    companion object {
        /** No list option is kept in the settings here: [config] as it is. */
        fun adjust(config: ItemsConfig) = config
    }
}

/** Rows of the structure page: a tap goes to the page ([MapManagerPanel.onItemClicked]); headers take none. */
class ItemsAdapter(
    private val activity: Activity?,
    private val panel: MapManagerPanel,
    private val items: List<ListItem>
) : RecyclerView.Adapter<ItemsAdapter.Holder>() {

    class Holder(view: View, val text: TextView, val subtext: TextView) : RecyclerView.ViewHolder(view)

    var config = ItemsConfig()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(activity ?: parent.context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        return Holder(view, view.findViewById(android.R.id.text1), view.findViewById(android.R.id.text2))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.text.text = item.getTitle(context)
        holder.subtext.text = item.description ?: ""
        val icon = if (config.showIcons) item.getIconDrawable(context) else null
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        holder.itemView.setOnClickListener(if (item.id == -1L) null else View.OnClickListener { panel.onItemClicked(item) })
    }
}

/** Scroll position of a RecyclerView, as JSON. */
class ScrollState(private val keyPrefix: String) {
    private var position = 0
    private var offset = 0

    fun readFrom(list: RecyclerView): ScrollState {
        position = (list.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()?.coerceAtLeast(0) ?: 0
        offset = list.getChildAt(0)?.top ?: 0
        return this
    }

    fun toJson(): JSONObject = JSONObject().put(keyPrefix + "position", position).put(keyPrefix + "offset", offset)

    fun load(json: JSONObject): ScrollState {
        position = json.optInt(keyPrefix + "position")
        offset = json.optInt(keyPrefix + "offset")
        return this
    }

    fun applyTo(list: RecyclerView) {
        (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
    }
}

object JsonUtils {
    /** [text] as a JSON object, null when it is none. */
    fun parse(text: String): JSONObject? = try {
        JSONObject(text)
    } catch (e: JSONException) {
        null
    }
}

/** The online maps (MapProviderRegistry), only the visible ones when [visibleOnly]. */
object OnlineMaps {
    fun forEachMap(visibleOnly: Boolean, action: (OnlineMap) -> Unit) =
        MapProviderRegistry.forEach(visibleOnly) { action(OnlineMap(it)) }
}

val OnlineMap.providerName: String get() = provider()?.groupName ?: ""
val OnlineMap.providerLabel: CharSequence get() = providerName
val OnlineMap.providerIcon: Int get() = iconResId()

fun OnlineMap.toListItem() = ListItem(0L) {
    title = this@toListItem.title
    description = provider()?.fullName
    icon = iconResId()
    data = provider()
}

/** The offline maps and their folders. */
object LocalMaps {
    val rootDirs: List<File> get() = MapManager.getMapFolders()

    fun getMaps(filter: MapSourceFilter): List<MapSourceInfo> = filter.collect()
}

/** Filter of the offline maps the map manager lists: all maps. */
val Context.mapsFilter: Supplier<MapSourceFilter> get() = Supplier { MapSourceFilter {} }

fun MapSourceInfo.toListItem() = ListItem(0L) {
    title = this@toListItem.name
    description = this@toListItem.path
    icon = com.dradenia.locus.core.R.drawable.ic_map
    data = this@toListItem
}

/** A web service (WMS, WMTS, WFS) the user added. */
typealias WebService = o.ProviderSimple

val WebService.title: String get() = serviceId
val Type.label: String get() = title

/** The web services of a type the user added. */
object WebServices {
    class Services(val services: List<WebService>)

    fun forType(type: Type) = Services(MapProviderManager.manager(type).providerList())
}
