package app

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dradenia.locus.core.R
import o.*

/*
 * Names the main map's tap code (MapTapHandler, MapTouchHandlerMain) calls, joined to the classes
 * of the build that hold them: the map view and its content, the route selection, the point and
 * track records, the track screen and the map's labels.
 */

/** Selection of points on the map (the route planner's). */
val MapContent.selection: o.MapSelection
    get() = getSelection()

/** Name of the layer. */
val Layer.name: String
    get() = getName()

/** Content of the map shown in this view. */
fun MapScreenView.mapState(): MapContent = getMapState()

/** Closes the label shown over the map. */
fun MapScreenView.resetHighlight() {
    dismissLabels()
}

/** Shows [item]'s label at [at] when the map labels such items; false if it does not. */
fun MapScreenView.handleTap(item: Element, at: Location2?): Boolean = at != null && addEntry(item, TrackPoint(at))

/** The view of the map's labels. */
fun MapScreenView.labelLayer(): MapLabelView = labelView

/** Shows [label] at [at]. */
fun MapLabelView.add(label: MapLabel<*>, at: Location2) = addLabel(label, at)

/** Point of the map at a screen position. */
fun MapContent.pointFinder(): MapContent.Projection = getProjection()

/** Location at the screen position [x], [y]. */
fun MapContent.Projection.findPoint(x: Double, y: Double): Location2 = fromScreen(x.toFloat(), y.toFloat())

/** While the route selection is edited, a tap adds a point at [x], [y]. */
fun o.MapSelection.selectAt(x: Double, y: Double): Boolean = isEditable() && addPointAt(x.toFloat(), y.toFloat())

/** While the route selection is edited, [point] is added to it. */
fun o.MapSelection.select(point: ProfileRecord): Boolean = isEditable() && addPoint(point.location())

/** The route selection is not being edited. */
val o.MapSelection.isLocked: Boolean
    get() = !isEditable()

/** [point] is a point of the route selection. */
fun o.MapSelection.isSelected(point: ProfileRecord): Boolean = findPoint(point) != null

/** Same as [isSelected]. */
operator fun o.MapSelection.contains(point: ProfileRecord): Boolean = isSelected(point)

/** Value kept under [key] with the record. */
operator fun ProfileRecord.get(key: String): Any? = getExtra(key)

/** First point of the record. */
fun ProfileRecord.startPoint(): Location2 = location()

/** Parameter [key] of the record (an address part of a geocoded point). */
fun ProfileRecord.field(key: Int): String? = getParameter(key)

/** Sets parameter [key] of the record. */
fun ProfileRecord.setField(key: Int, value: String) = setParameter(key, value)

/** A no-go place kept with a point record under "nogo". */
typealias NoGoInfo = NoGoPlace

/** The record is a no-go place. */
fun TrackRules.isNoGo(point: ProfileRecord): Boolean = point["nogo"] is NoGoInfo

/** The record is a point of a track. */
fun TrackRules.isCustom(point: ProfileRecord): Boolean = point.isTrackPoint()

/** Opens no-go places on the map. */
object TrackNavigator {

    /** Centres the main map on [place]. */
    fun openNoGo(activity: AppActivity, place: NoGoInfo) {
        place.point()?.let { AppContext.mapContent().setCenter(it) }
    }
}

/** Opens tracks and their points in the track screen. */
fun AppContext.trackViewer(): TrackViewer = TrackViewer

/** Opens tracks and their points in the track screen ([TrackActivity]). */
object TrackViewer {

    /** Track screen of the track that holds [point], at the point. */
    fun open(activity: AppActivity, point: ProfileRecord) = showTrack(activity, point)

    /** Track screen of the track that holds [point], at the point. */
    fun showTrack(activity: AppActivity, point: ProfileRecord) {
        TrackActivity.show(activity, point.asEntity(), point.location(), -1L)
    }

    /** Track screen of [track]. */
    fun showTrackAt(activity: BaseActivity, track: TrackRecord) {
        TrackActivity.show(activity, track, null, -1L)
    }
}

/** Tracks whose use failed on a lock. */
fun AppContext.lockChecker(): TrackLocks = TrackLocks

/** Last failure of a locked track. */
object TrackLocks {

    private var error: Throwable? = null

    /** The last failure, `null` if none. */
    fun lastError(): Throwable? = error

    /** Keeps [e] as the last failure. */
    fun setError(e: Throwable?) {
        error = e
    }
}

/** Tracks [ids] are locked. */
class TrackLockedException(private val ids: Set<Long>) : Exception("locked tracks $ids") {

    /** [track] is one of the locked tracks. */
    fun isLocked(track: TrackRecord): Boolean = track.id in ids
}

/** Map layers that show tracks. */
fun AppContext.mapLayers(): TrackLayers = TrackLayers

/** Map layers that show tracks, with the index of the point last tapped on a track. */
object TrackLayers {

    /** Index of the point last tapped on a track. */
    class Hit(val lastIndex: Int)

    private val hits = HashMap<Long, Hit>()

    /** Last tapped point of [track], `null` if none. */
    fun layerFor(track: TrackRecord): Hit? = hits[track.id]

    /** Keeps [index] as the last tapped point of [track]. */
    fun setHit(track: TrackRecord, index: Int) {
        hits[track.id] = Hit(index)
    }
}

/** Points of tracks by their index. */
object TrackIndexer {

    /** Point [index] of [track]'s points, `null` if it has none there. */
    fun trackAt(track: TrackRecord, index: Int): ProfileRecord? = track.waypoints.getOrNull(index)

    /** First point of [track], `null` if it has none. */
    fun findTrack(track: TrackRecord): ProfileRecord? = track.waypoints.firstOrNull()
}

/** Attachment of the track, `null` if it has none. */
fun TrackRecord.mediaItem(): Any? = waypoints.firstOrNull { it.getExtra("media") != null }

/** Features that hold an item. */
object FeatureChecks {

    /** [item] is there. */
    fun isEnabled(item: Any?): Boolean = item != null
}

/** Adds the track's standard actions to [menu]: show on map. */
fun MenuItems.addStandardItems(track: TrackRecord, activity: AppActivity, menu: ActionPopup) {
    menu.addItem(1360L, R.string.show_on_map, R.drawable.ic_info) {
        ActionTools.showTrack(track)
        true
    }
}

/** Adds the track's extra actions to [menu]: its points in the track screen. */
fun MenuItems.addExtraItems(track: TrackRecord, activity: AppActivity, menu: ActionPopup, point: ProfileRecord?) {
    TrackIndexer.findTrack(track)?.let { p ->
        menu.addItem(1361L, p.name(), R.drawable.ic_info) {
            TrackViewer.showTrack(activity, p)
            true
        }
    }
}

/** Menu of [activity] anchored at its screen position [x], [y]. */
fun ActionPopup(activity: ActivityBase?, x: Int, y: Int): ActionPopup {
    val root = activity!!.window.decorView as ViewGroup
    val anchor = root.findViewWithTag<View>("action_popup_anchor")
        ?: View(activity).also { it.tag = "action_popup_anchor"; root.addView(it, FrameLayout.LayoutParams(1, 1)) }
    anchor.layoutParams = FrameLayout.LayoutParams(1, 1).apply {
        leftMargin = x
        topMargin = y
    }
    return ActionPopup(activity as android.content.Context, anchor)
}

/** Menu of [activity] anchored at [anchor]. */
fun ActionPopup(activity: ActivityBase?, anchor: View): ActionPopup = ActionPopup(activity!! as android.content.Context, anchor)

/** Makes the point record of a tap on the map. */
class TrackBuilder {

    companion object {
        val instance = TrackBuilder()
    }

    /** Point record at [point]; [nearest] when the tap was on the map's centre. */
    fun build(point: Location2, nearest: Boolean): ProfileRecord = ProfileRecord().apply {
        location = Location2(point)
        setName(ResourceUtils.getString(R.string.unknown_address))
        setExtra("nearest", nearest)
    }
}

/** Item of a database layer shown on the map. */
class LayerItem(val tableName: String, val title: String, val feature: GeoItem) : Element() {

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {}

    override fun writeObject(w: ByteWriter) {}
}

/** Actions on items of database layers. */
object LayerItemActions {

    /** Opens [item] in the item screen. */
    fun showDetail(activity: AppActivity, item: LayerItem) {
        val layer = ProjectsManager.getInstance().currentProject()!!.getLayer(item.tableName) as LayerDb
        ItemDetailActivity.start(activity, DbItem(layer, item.feature))
    }
}

/** Actions on map items. */
object TrackActions {

    /** Centres the main map on [track] and shows its label. */
    fun showTrack(activity: HostActivity, track: Track) {
        AppContext.mapContent().setCenter(track.trackPoint)
        activity.mapScreen.addEntry(track, track.trackPoint)
    }
}

/** Opens [point] in the track screen of its track, or centres the map on it. */
fun o.WaypointActions.showWaypoint(context: android.content.Context, activity: AppActivity, point: ProfileRecord) {
    if (point.asEntity() != null) TrackViewer.showTrack(activity, point) else AppContext.mapContent().setCenter(point.location())
}

/** A tap that selects nothing goes to the activity's handler only when this is on. */
val AppSettings.isEmptySelectionHandled: Boolean
    get() = getBoolean("KEY_B_MAP_EMPTY_SELECTION_HANDLED", false)

/** A tap on the map goes to the activity's handler only when this is on. */
val AppSettings.isMapTapHandled: Boolean
    get() = getBoolean("KEY_B_MAP_TAP_HANDLED", false)

/** Tells the main screen that a tap selected nothing: it closes the main map's label. */
fun Handler.onEmpty() {
    post { (AppContext.currentActivity as? HostActivity)?.mapScreen?.dismissLabels() }
}

/** The main screen is not finishing. */
val HostActivity.isValid: Boolean
    get() = !isFinishing && !isDestroyed

/** The main map view of the main screen (its MainFragment's view). */
val HostActivity.mapScreen: MapScreenView
    get() = supportFragmentManager.fragments.firstNotNullOf { it.view as? MapScreenView }

/** Map items of database layers are left out of a tap's items while this is on. */
val AppContext.settings: MapTapSettings
    get() = MapTapSettings

/** Settings of taps on the main map. */
object MapTapSettings {

    /** Map items of database layers are left out of a tap's items. */
    val mode = Mode()

    /** ID of the item selected on the map, -1 for none (the store's map page selects it). */
    val selectedItemId = SelectedItem()

    /** ID of the item selected on the map. */
    class SelectedItem {
        val value: Long
            get() = AppSettings.getLong("KEY_L_MAP_SELECTED_ITEM_ID", -1L)
    }

    /** Map items of database layers are left out of a tap's items while on. */
    class Mode {
        val isEnabled: Boolean
            get() = AppSettings.getBoolean("KEY_B_MAP_TAP_SKIP_LAYER_ITEMS", false)
    }
}

/** Settings of taps on tracks. */
fun PrefsRegistry.Companion.settings(): TrackTapSettings = TrackTapSettings

/** Settings of taps on tracks. */
object TrackTapSettings {

    /** 1: a tap on a track opens its screen; 0: the map handles it first. */
    fun mode(): Int = AppSettings.getInt("KEY_I_MAP_TRACK_TAP_MODE", 0)
}

/** Name of a map item. */
val Element.title: String
    get() = (this as? RecordBase)?.name ?: (this as? EntryBuilder)?.name ?: ""

/** Icon of a map item's row: none. */
fun WaypointMapper.getIcon(item: Element): android.graphics.drawable.Drawable? = null

/** Preview icon of the layer. */
val LayerDb.icon
    get() = createPreview()

/** Rows of the list are [items]; [compact] rows are on one line. */
fun MenuListBuilder.configure(items: MutableList<SpinnerItem>, compact: Boolean) {
    setListItems(items, !compact)
}

/** Ends the list's setup. */
fun MenuListBuilder.finishLayout() = finish()
