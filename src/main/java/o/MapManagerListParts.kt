package o

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ColoredHintView
import app.Logger4
import com.dradenia.locus.core.R

// Parts of the map manager's list (o/MapManagerFragment.kt) that the first commit names but holds
// nowhere: its rows, adapter, info panel, hint card, scroll tracker and store suggestion row.

/** Info panel over a list: shown with its text while the list is empty. */
class MapInfoPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setContentNoData(content: PanelContent.NoData) {
        text = content.text
    }

    fun setContentNoData(content: PanelContent) {
        text = content.get(context)
    }
}

/** The recycler view of a screen's layout. */
class RecyclerViewHelper(private val activity: Activity?) {
    private var enabled = true

    /** Whether the list set up next takes touches. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Nothing to prepare before [find]. */
    fun setup() {}

    fun find(view: View, id: Int): RecyclerView = setupRecyclerView(view, id)

    fun setupRecyclerView(view: View, id: Int): RecyclerView = view.findViewById<RecyclerView>(id).also {
        it.setHasFixedSize(false)
        it.isEnabled = enabled
    }
}

/**
 * A row of a list of maps (o/MapDescriptionBuilder.kt describes a map, an online map or a web
 * service by it): its title, subtitle, icon (a drawable, a drawable resource id or a bitmap) and
 * the item it stands for ([bind]); a section title has no item.
 */
class MapItemInfo(val id: Long) {
    var title: CharSequence = ""
    var subtitle: CharSequence = ""
    var icon: Any? = null
    var payload: Any? = null
        private set

    fun bind(item: Any) {
        payload = item
    }

    override fun toString() = title.toString()

    companion object {
        fun title(res: Int) = MapItemInfo(-1L).apply { title = ResourceHelper.getString(res) }
    }
}

/** The first commit's map manager names its rows so. */
typealias MapListItem = MapItemInfo

/** Names of the online maps by their ids (the maps of [MapProviderRegistry]); empty for an id it holds no map for. */
object MapProviderNames {
    fun getName(id: Int): CharSequence = MapProviderRegistry.get(id)?.getFullName() ?: ""
}

/** The online maps offered to the user (MapProviderRegistry), only the visible ones when [visibleOnly]. */
object ItemBinder {
    fun forEachItem(visibleOnly: Boolean, action: (OnlineMapProvider) -> Unit) {
        MapProviderRegistry.getItems(visibleOnly).forEach(action)
    }
}

/** Binds a row of [MapProviderAdapter] to its item. */
fun interface RowBinder {
    fun bind(holder: MapProviderAdapter.Holder, item: MapListItem)
}

/** Binders of the list's rows. */
object AdapterBinders {
    /** [binder], a row that fails to bind shows its title only (the failure logged). */
    fun wrap(binder: RowBinder) = RowBinder { holder, item ->
        try {
            binder.bind(holder, item)
        } catch (e: Exception) {
            Logger4.e(e, "AdapterBinders", "bind(${item.title})")
            holder.text.text = item.title
        }
    }
}

/**
 * Rows of the map manager's list: header views first, then section titles and items. A tap on an
 * item picks it (the screen's onEvent); a long press on an offline map opens its menu
 * ([PanelCallback.onSourceAction]).
 */
class MapProviderAdapter(
    private val activity: MapManagerActivity,
    private val callback: PanelCallback,
    items: List<MapListItem>
) : RecyclerView.Adapter<MapProviderAdapter.Holder>() {

    class Holder(view: View, val text: TextView, val subtext: TextView? = null) : RecyclerView.ViewHolder(view)

    private val headers = ArrayList<View>()
    private val rows = ArrayList<MapListItem>(items)
    private val sections = HashSet<MapListItem>()

    // size of a row's icon in px (24 dp)
    private val iconSize = (24 * activity.resources.displayMetrics.density).toInt()

    var binder = RowBinder { holder, item ->
        holder.text.text = item.title
        holder.subtext?.text = item.subtitle
        holder.subtext?.visibility = if (item.subtitle.isEmpty()) View.GONE else View.VISIBLE
        val icon = common.DrawableProvider.getDrawable(item.icon)
        icon?.setBounds(0, 0, iconSize, iconSize)
        holder.text.setCompoundDrawablesRelative(icon, null, null, null)
        // a row with no item (a map with no data) picks nothing
        holder.itemView.setOnClickListener { item.payload?.let { activity.onEvent(SourceEntry.of(it)) } }
        val source = item.payload as? MapSourceInfo
        holder.itemView.setOnLongClickListener(if (source == null) null else View.OnLongClickListener { v ->
            callback.onSourceAction(v, source, ItemActions.Listener { activity.refresh(false) })
            true
        })
    }

    /** Items of the list (no headers, no section titles). */
    val count: Int get() = rows.size - sections.size

    fun addHeader(view: View) {
        headers.add(view)
        notifyDataSetChanged()
    }

    /** [title] as a section title at [position] of the rows. */
    fun addSection(title: MapListItem, position: Int) {
        rows.add(position, title)
        sections.add(title)
        notifyDataSetChanged()
    }

    /** The row at [position] of the adapter, null for a header. */
    fun getItem(position: Int): MapListItem? = rows.getOrNull(position - headers.size)

    override fun getItemCount() = headers.size + rows.size

    override fun getItemViewType(position: Int) = if (position < headers.size) position else -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        if (viewType >= 0) {
            val box = FrameLayout(parent.context)
            box.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            (headers[viewType].parent as? ViewGroup)?.removeView(headers[viewType])
            box.addView(headers[viewType])
            return Holder(box, TextView(parent.context))
        }
        val view = android.view.LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        return Holder(view, view.findViewById(android.R.id.text1), view.findViewById(android.R.id.text2))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position) ?: return
        if (item in sections) {
            holder.text.text = item.title
            holder.subtext?.visibility = View.GONE
            holder.text.setCompoundDrawablesRelative(null, null, null, null)
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener(null)
        } else {
            binder.bind(holder, item)
        }
    }
}

/** Rows of the list about maps left unfinished by the offline map creation, which the build does not hold. */
object UnfinishedMaps {
    fun isHidden() = false

    /** The unfinished map: none, as no offline map creation runs here. */
    fun pending(): Any? = null

    fun name() = ""

    fun dismiss(activity: Activity) {
        Logger4.d("UnfinishedMaps", "dismiss($activity)")
    }
}

/** A hint card added to a layout (ColoredHintView's info card). */
object HintCardBuilder {
    fun show(parent: ViewGroup, key: String, init: (ColoredHintView) -> Unit) {
        ColoredHintView.addInfo(parent, key) { init(this) }
    }
}

/** The position a list is scrolled to when it is attached. */
class ScrollTracker {
    private var first = 0

    fun attach(list: RecyclerView): ScrollTracker {
        first = (list.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()?.coerceAtLeast(0) ?: 0
        return this
    }

    fun position() = first
}

/** Sections of the store's lists. */
object StoreSectionAdapter {
    /** A section of suggested store items (layout store_list_section_item). */
    class SuggestionsHolder(view: View) {
        val title: TextView = view.findViewById(R.id.text_view_title)
        val moreButton: Button = view.findViewById(R.id.button_more)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
    }
}

/** Views of store items. */
object StoreItemView {
    enum class ItemSize { BOX_SMALL }
}

typealias StoreItemInfo = app.StoreItem

/** The id of a store item. */
val StoreItemInfo.itemId: String get() = id()

/** A row of suggested store items, each a tap away from its page. */
class SuggestionAdapter(
    private val context: Context,
    private val items: List<app.StoreItem>,
    private val size: StoreItemView.ItemSize,
    private val callbacks: Callbacks.OnItemClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    object Callbacks {
        interface OnItemClick {
            fun onItemClick(item: app.StoreItem)
        }
    }

    /** Width of an item in px. */
    var itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val text = TextView(context)
        text.layoutParams = RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(text) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = item.title()
        holder.itemView.setOnClickListener { callbacks.onItemClick(item) }
    }
}

/** Store pages opened from the map manager (the store stand-in). */
object StoreLauncher {
    val mapHelper = MapHelper

    object MapHelper {
        fun openItem(activity: Activity, itemId: String) {
            Logger4.d("StoreLauncher", "openItem($itemId)")
            AppLauncher.openStore()
        }

        fun openStore(activity: Activity) {
            AppLauncher.openStore()
        }
    }
}
