/*
 * Holds an editing session over a track record's waypoints. Construction picks the record,
 * registers it when the back dispatcher is active, and caches its locations, its editability and a
 * filtered list of item pairs. On back press the waypoint list is rebuilt from the catalog and
 * invalid records are moved out. A flag is then set if a kept waypoint has a blank title or name.
 * The session is on the default EventBus between onStart and onStop, so these calls must come in
 * pairs.
 */
package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

abstract class WaypointSession(
    d: TrackRecord,
    val backDispatcher: BackDispatcher,
    val index: Int,
    val mode: SessionMode,
) : BaseSession() {
    private var hasInvalidWaypoint = false
    val waypoints: ArrayList<ProfileRecord> = ArrayList()
    private val removed: MutableList<ProfileRecord> = ArrayList()
    val catalog: TrackRecord
    val locations: List<Location2>
    val isEditable: Boolean
    var selected: ProfileRecord? = null
    private val menuCloseHelper: MenuCloseHelper
    private val filteredPairs: List<aVZ<ItemContainer<Marker>.Item, Marker>>

    init {
        var d = d
        // Wrapping is skipped only for STATS mode with an inactive dispatcher; STATS with an
        // active dispatcher still wraps.
        if (mode != SessionMode.STATS || backDispatcher.isActive()) {
            d = d.wrap()
        }
        catalog = d
        if (backDispatcher.isActive()) {
            CatalogRegistry.register(catalog)
        }
        locations = catalog.locations()
        isEditable = RecordChecks.isEditable(catalog)
        menuCloseHelper = MenuCloseHelper(catalog)
        filteredPairs = ItemLoader(catalog).load()
            .filter { pair: aVZ<ItemContainer<Marker>.Item, Marker> ->
                pair.RemoteActionCompatParcelizer().kind() == 50
            }
    }

    open fun onBackPressed() {
        CatalogTracker.track(catalog, null)
        // Pruning runs first, so the blank-title check sees only records that passed validation.
        pruneWaypoints()
        hasInvalidWaypoint = false
        for (record: ProfileRecord in waypoints) {
            if (CoordinateValidator.isBlank(RecordChecks.title(record))) {
                hasInvalidWaypoint = true
                break
            }
            if (CoordinateValidator.isBlank(CoursePointUtils.name((record as RecordBase)))) {
                hasInvalidWaypoint = true
                break
            }
        }
    }

    private fun pruneWaypoints() {
        // Catalog records replace whatever waypoints already holds.
        waypoints.clear()
        removed.clear()
        waypoints.addAll(catalog.records())
        // The walk goes backward, so removeAt does not shift indexes still to be visited; removed
        // therefore ends up in reverse list order.
        var i: Int = waypoints.size - 1
        while (i >= 0) {
            val record: ProfileRecord = waypoints.get(i)
            if (!RecordChecks.isValid(record, true)) {
                val logCategory = LogCategory.default
                /**
                 * The message is built only when the default category allows DEBUG output.
                 */
                if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                    val tag = LogFormatter.format(logCategory, null)
                    Logger4.d(
                        null, tag, (
                                "validateWaypoints()"
                                        + ", excluding: " + i + ", " + record + ", action: " + (
                                        if (selected != null) CoursePointUtils.action(
                                            (selected as RecordBase)
                                        ) else null
                                        )
                                ), arrayOfNulls(0)
                    )
                }
                removed.add(waypoints.removeAt(i))
            }
            i--
        }
    }

    fun findAfterSelected(): ProfileRecord? {
        // The selected record and every later one are tested. For example, with [A, B, C], B
        // selected and only C passing, C is returned. A null or absent selection returns null.
        var before = false
        for (record: ProfileRecord in waypoints) {
            if (record === selected) {
                before = true
            }
            if (before) {
                if (PassChecker.passes(record)) {
                    return record
                }
            }
        }
        return null
    }

    override fun onStart() {
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CompositeInlineList.Event) {
    }
}
