package o

import app.ViewUtils

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.MapPickerLauncher
import com.google.android.material.snackbar.Snackbar

/**
 * Parts the quick map switch (`com.dradenia.locus.gui.fragments.QuickMapSwitch`) names but the
 * first commit holds nowhere, written small on what the build has: its screen content on
 * [ContentBuilder], its lists on [MenuListBuilder], its offline maps by [MapSourceFilter] (the nearby
 * request), its online maps by [MapProviderRegistry] and the maps shown lately ([MapHistory]).
 */

/**
 * Content of a screen as [ContentBuilder] makes it, set up by [config]: its look ([type]), whether
 * it fills the screen ([screenFlag]) and its container ([content]).
 */
class ScreenConfig(private val context: Context, config: (ScreenConfig) -> Unit) {

    /** Look of the content (see [ContentBuilder.Style]): BASE has a toolbar. */
    enum class Type { BASE, FLAT, RAISED }

    /** Container of the content (see [ContentBuilder.ScrollType]). */
    enum class Content { FRAME_LAYOUT, SCROLL_VIEW, RECYCLER_VIEW }

    var type: Type = Type.FLAT

    /** The content fills the whole space of its parent. */
    var screenFlag: Boolean = false

    var content: Content = Content.SCROLL_VIEW

    init {
        config(this)
    }

    /** Creates the views of the content. */
    fun build(): Screen {
        val holder = ContentBuilder(context) {
            style = ContentBuilder.Style.valueOf(type.name)
            scrollType = ContentBuilder.ScrollType.valueOf(content.name)
            matchParent = screenFlag
        }.build()
        return Screen(holder)
    }

    /** Views of a built content. */
    class Screen(private val holder: ContentHolder) {
        fun toolbar(): ContentToolbar? = holder.toolbar
        fun switcher(): LoadingSwitcher? = holder.loadingSwitcher
        /** The container (the list for [Content.RECYCLER_VIEW]). */
        fun view(): View = holder.containerView
        fun root(): View = holder.view
    }
}

/** Removes the actions of the toolbar. */
fun ContentToolbar.clear() = menu.clear()

/**
 * Adds an action [id] with [titleRes] and [iconRes] to the toolbar, shown as [showAs]
 * ([MenuItem.SHOW_AS_ACTION_ALWAYS], ...); a tap runs [listener].
 */
fun ContentToolbar.addAction(
    id: Int,
    @StringRes titleRes: Int,
    @DrawableRes iconRes: Int,
    listener: View.OnClickListener,
    showAs: Int
): MenuItem {
    val item = menu.add(Menu.NONE, id, Menu.NONE, titleRes)
    if (iconRes != 0) {
        item.setIcon(iconRes)
    }
    item.setShowAsAction(showAs)
    item.setOnMenuItemClickListener {
        listener.onClick(findViewById(id) ?: this)
        true
    }
    return item
}

/**
 * A hint shown over a list ([attach]): its [text] as a snackbar at the list; nothing for an empty
 * text. [update] moves it to a new list.
 */
class HintBubble(private val text: CharSequence) {

    private var anchor: View? = null

    fun attach(view: View) {
        anchor = view
        if (text.isNotEmpty()) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
        }
    }

    fun update(view: View) {
        if (anchor !== view) {
            attach(view)
        }
    }
}

/** Icon of the row, a drawable resource (the item's [SpinnerItem.getIconRes]). */
var SpinnerItem.iconResId: Int
    get() = iconRes
    set(value) {
        iconRes = value
    }

/**
 * Replaces the added items with [items] (the list scrolls by itself). [anchorToBottom]: the rows
 * would stand at the list's bottom; the builder lays them from the top (GUESS: not kept).
 */
fun MenuListBuilder.setItems(items: List<SpinnerItem>, anchorToBottom: Boolean) {
    setItems(items, true)
}

/** Sets up the adapter of the list (same as [MenuListBuilder.prepare]). */
fun MenuListBuilder.create(): MenuAdapter = prepare()

/** A tap on a row goes to [listener]. */
fun MenuListBuilder.setListener(listener: MenuAdapter.ItemClickListener) = setItemClickListener(listener)

/** True once [view] was laid out. */
fun ViewUtils.isLaidOut(view: View): Boolean = view.isLaidOut

/** [text] in bold. */
fun PaintFactory.bold(text: CharSequence?): CharSequence {
    val s = SpannableString(text ?: "")
    s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return s
}

/** The screen the user sees now (see [AppContext.activity]). */
fun AppContext.getCurrentActivity(): BaseActivity = activity()

/**
 * Closes what hosts the screen's shown fragment: on the main screen the fragment opened in its
 * content (the back stack's last), any other screen is finished.
 */
fun BaseActivity.closeHost() {
    if (this is MainActivityHost) {
        if (supportFragmentManager.backStackEntryCount > 0 && !supportFragmentManager.isStateSaved) {
            supportFragmentManager.popBackStack()
        }
    } else {
        finish()
    }
}

/** Content of the main map. */
fun AppCore.getMapContentBase(): MapContent = mapContent()

/** ID of the online map the map shows, -1 for none. */
fun MapContent.getActiveMapId(): Int = onlineMap?.getId() ?: -1

/** ID (the path) of the offline map shown now, null for none. */
fun MapContent.getSelectedMapId(): String? = (MapManager.activeMap as? MapFileBase)?.file?.absolutePath

/** Settings of the map content: its [location] is the map's centre. */
class MapContentSettings(private val content: MapContent) {
    val location: Location2
        get() = content.getCenter()
}

val MapContent.settings: MapContentSettings
    get() = MapContentSettings(this)

/** ID of an offline map: the path of its file. */
fun MapSourceInfo.getId(): String = filePath

/** The map as a row of the quick switch: its name, description and icon, the map itself the row's data. */
fun MapSourceInfo.toOfflineListItem(): ListItem = ListItem(0L).also {
    it.setTitle(name)
    it.setDescription(MapLabels.getDescription(this))
    it.setIconRes(com.dradenia.locus.core.R.drawable.ic_map)
    it.setData(this)
}

/** The online map as a row of the quick switch: its name and icon, the map itself the row's data. */
fun OnlineMapProvider.toOnlineListItem(): ListItem = ListItem(getId().toLong()).also {
    it.setTitle(getName())
    it.setIconRes(iconRes())
    it.setData(this)
}

/** The online map [id] to be used in [mode], null if none such or it can't be. */
fun MapProviderRegistry.find(id: Int, mode: OnlineMapProvider.Mode): OnlineMapProvider? =
    getProvider(id)?.takeIf { mode == OnlineMapProvider.Mode.ONLINE || it.isAvailable() }

/** Maps of the nearby request: [includeHidden] keeps the maps whose quick switch is turned off. */
fun MapSourceFilter.setIncludeHidden(includeHidden: Boolean) {
    useReadKeys = includeHidden
}

/** Maps are looked for in [placement] of [location]. */
fun MapSourceFilter.setCenter(location: Location2, placement: MapSourceFilter.Mode) =
    setGeometry(GeometryUtils.toPoint(location), placement)

/** Maps with a level whose scale is in [range]. */
fun MapSourceFilter.setRange(range: Pair<Double, Double>) {
    this.range = range
}

/** The maps found, in their order. */
fun MapSourceFilter.fetch(): List<MapSourceInfo> = filteredItems()

/** Which offline maps the quick switch offers: maps whose type may be switched to quickly. */
object SmartChoice {
    fun matches(info: MapSourceInfo): Boolean = isQuickSwitchAvailable(info)
}

/** Online maps shown lately ([MapHistory]), the last first. */
object RecentOnlineMaps {

    class Item(private val mapId: Int) {
        fun getMapId(): Int = mapId
    }

    fun items(): List<Item> =
        MapHistory.getEntries().filterIsInstance<MapHistory.Custom>().map { Item(it.getId()) }
}

/** Settings of the quick switch: how many online and offline maps it offers. */
object MapCatalog {
    fun onlineRecent(): QuickMapSwitchPreference = quickMapSwitchSetting()
    fun offlineRecent(): QuickMapSwitchPreference = QuickMapSwitchProvider()
}

/** Opens the maps picker (the map manager) on the sub-items [requestKey] ([MapPickerLauncher]). */
fun MapPickerLauncher.open(caller: Activity, requestKey: Long) = launch(caller, requestKey)

/** Shows a map on a map content: an online map ([launch]) or an offline map file ([open]). */
object MapLauncher {

    /** Online map [mapId] to be shown on [content], for [activity]. */
    class Builder(val activity: Activity?, val content: MapContent, val mapId: Int) {

        var provider: OnlineMapProvider? = null
            private set

        var recenter: Boolean = false
            private set

        /** Finds the map. */
        fun init() {
            provider = MapProviderRegistry.find(mapId, OnlineMapProvider.Mode.ONLINE)
        }

        /** The map moves onto the last known location (when there is one). */
        fun setRecenter(recenter: Boolean) {
            this.recenter = recenter
        }
    }

    /** Shows the online map of [builder] on its content; false when the map is not known. */
    fun launch(builder: Builder): Boolean {
        val map = builder.provider ?: MapProviderRegistry.find(builder.mapId, OnlineMapProvider.Mode.ONLINE)
            ?: return false
        builder.content.setOnlineMap(map)
        if (builder.recenter) {
            builder.content.location?.let { builder.content.setCenter(it) }
        }
        return true
    }

    /** Shows the offline map file [path] on [content] (see [MapController.setMapFromPath]). */
    fun open(content: MapContent, path: String): Boolean = MapController.setMapFromPath(content, path)
}
