package o

import android.view.View
import android.widget.FrameLayout
import app.DatabaseLayerItem
import app.FileLayerItem
import app.LayerListAdapter
import app.MapLayerItem

/*
 * The layer list of a project shown in a panel (LayerListQuickFragment), under the names that
 * panel uses: it is the layers screen's list ([LayerListAdapter]).
 */

/** A row of a project's layer list. */
typealias ProjectEvent = ListItem

/** Kind of the layer of a row ([ProjectEvent.type]). */
typealias EventType = LayerType

/** Row of a data layer. */
typealias DatabaseItem = DatabaseLayerItem

/** Row of a file data layer. */
typealias FileDataItem = FileLayerItem

/** Row of a map layer. */
typealias MapBasicItem = MapLayerItem

/** Kind of a row's layer (database, file data or map), null for other rows. */
fun ProjectEvent.type(): EventType? = (this as? app.LayerListItem)?.projectLayer?.getType()

/**
 * Layer list of [project] in [rootView] shown by [host]; a tap on a row goes to [write].
 */
abstract class ProjectLayerPresenter(
        host: BaseActivity,
        project: Project,
        type: Type,
        rootView: FrameLayout
) : LayerListAdapter(host, project, type.kind, rootView) {

    /** Where the list is shown. */
    enum class Type(val kind: LayerListAdapter.Kind) {
        MAIN_LIST(LayerListAdapter.Kind.MAIN_LIST),
        DRAWER_MENU(LayerListAdapter.Kind.DRAWER_MENU)
    }

    init {
        refresh()
    }

    /** A tap on the row [view] of [e]. */
    abstract fun write(view: View?, e: ProjectEvent?)

    override fun onItemClick(view: View?, e: ListItem?) = write(view, e)

    /**
     * A tap on the row of the data layer [item]: the panel's visibility switch, it shows or hides
     * the layer on the map (the layers screen, the panel's title button, opens the layer).
     */
    fun showDatabase(view: View?, item: DatabaseItem, animate: Boolean) = toggle(item.projectLayer)

    /** Opens the file data layer of the row [item]. */
    fun showFileData(item: FileDataItem, view: View, animate: Boolean) = openItem(item, view, animate)

    /** Opens the map layer of the row [item]. */
    fun showMapBasic(item: MapBasicItem, view: View, animate: Boolean) = openItem(item, view, animate)

    /** The panel is paused: nothing changes. */
    fun pause() {}

    /** The panel stopped: the list is emptied and no longer follows the layers. */
    fun stop() = clear()
}

/**
 * Title bar of a panel: a title and buttons, in the views `text_view_title` and
 * `linear_layout_buttons` of [root].
 */
class ButtonBuilder(private val ctx: android.content.Context, root: View) {

    private val title: android.widget.TextView? = root.findViewById(com.dradenia.locus.core.gis.R.id.text_view_title)
    private val buttons: android.view.ViewGroup? = root.findViewById(com.dradenia.locus.core.gis.R.id.linear_layout_buttons)

    fun setTitle(text: CharSequence) {
        title?.text = text
    }

    /** Shows the title bar. */
    fun build() {
        (title?.parent as? View)?.visibility = View.VISIBLE
    }

    /** Adds the button [id] with the icon [icon]; a tap on it runs [action]. */
    fun addButton(id: Int, icon: Int, action: (View) -> Unit): View {
        val b = android.widget.ImageButton(ctx)
        b.id = id
        b.setImageResource(icon)
        b.setOnClickListener { action(it) }
        buttons?.addView(b)
        return b
    }
}

/** Where a tap started an action. */
typealias ClickOrigin = UiAction

/** Opens the screen or runs the action registered under [id] ([MenuRegistry.open]). */
fun MenuRegistry.show(id: Long, activity: android.app.Activity, view: View?, origin: UiAction): Boolean =
        open(id, activity, view, origin)

/**
 * Closes the panel the screen opened as its drawer ([BaseActivity.openDrawer] puts it on the
 * back stack).
 */
fun BaseActivity.closeDrawer() {
    if (!supportFragmentManager.isStateSaved) {
        supportFragmentManager.popBackStack()
    }
}

/** The project is opened (its database ready); [logError]: say so in the log if not. */
fun Project.isValid(logError: Boolean): Boolean = isDbReady(logError)

/** Name of the project. */
fun Project.name(): String = getName()

/** Reports [e] with the [code] and [message] of what failed. */
fun ErrorReporter.write(code: Int, message: String, e: Throwable) = report(e, "$code: $message")

/** Reports a row of a kind the list does not handle. */
fun ErrorReporter.read() = report("unsupported item")
