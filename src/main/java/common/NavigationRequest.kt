package common

import o.Location2
import o.LocationTracker

/** Kind of guide a navigation gives: turn-by-turn navigation, or guidance to its points. */
enum class RouteType {
    TYPE_NAVIGATION,
    TYPE_GUIDE,
    TYPE_NAVIGATION_REVERSE,
    TYPE_NAVIGATION_SIMULATE,
    TYPE_GUIDE_REVERSE
}

/**
 * A navigation the navigate-to screen asks for: its points (start, via points, destination) in
 * order, of route type [routeType], with its guide and storing options.
 */
class NavigationRequest(val routeType: Int) {

    /** The points of the navigation, in order. */
    val points = ArrayList<ViaPoint>()
    var guideType = RouteType.TYPE_NAVIGATION
    var guideCommands = true
    var storePermanently = false
    var folderId = -1L
    var name = ""
    var useSelection = false
    var showPreview = true

    /**
     * Adds a point. With [resolve], the GPS point (id 10104) takes the last known location. The
     * answer is false (nothing added) when the point has no location.
     */
    fun addPoint(id: Int, name: CharSequence?, location: Location2?, resolve: Boolean): Boolean {
        var loc = location
        if (resolve && id == 10104) {
            loc = LocationTracker.instance.currentTrack ?: loc
        }
        if (loc == null) {
            return false
        }
        points.add(ViaPoint(id, name?.toString() ?: "", loc))
        return true
    }

    /** Number of the points. */
    fun pointCount(): Int = points.size

    /** The [index]-th point. */
    fun pointAt(index: Int): ViaPoint = points[index]

    /** Kind of guide the navigation gives. */
    fun type(): RouteType = guideType

    /** A guidance with commands (guide mode 2; without commands it is mode 3). */
    val isCompact: Boolean
        get() = guideCommands

    /** The computed track is stored in the points' folder [lastFolderId]. */
    fun storePermission(): Boolean = storePermanently

    fun lastFolderId(): Long = folderId

    // the route's definition, as the route computation (o.RouteCalculator) reads it
    private val invalidated = ArrayList<Int>()

    // flags of the computed route
    private var flags: o.RouteFlags? = null

    // time (ms) the route starts at, -1 when not set
    private var startTime = -1L

    // distance (m) within which the route's parts are joined
    private var joinTolerance = 0

    // routing parameters of the computation, null for the current ones
    private var params: o.RouteParams? = null

    fun setFlags(flags: o.RouteFlags?) {
        this.flags = flags
    }

    fun setStartTime(time: Long) {
        startTime = time
    }

    fun setJoinTolerance(tolerance: Int) {
        joinTolerance = tolerance
    }

    fun setParams(params: o.RouteParams?) {
        this.params = params
    }

    /** Number of the points (as [pointCount]). */
    fun size(): Int = points.size

    /** The [index]-th point (as [pointAt]). */
    operator fun get(index: Int): ViaPoint = points[index]

    /** Indexes of the parts between the points that are to be computed. */
    fun invalidatedParts(): MutableList<Int> = invalidated

    /** Adds a point (as [addPoint]). */
    fun add(id: Int, name: CharSequence?, location: Location2?, resolve: Boolean): Boolean =
        addPoint(id, name, location, resolve)

    /** Flags the computed route gets. */
    fun buildFlags(): o.RouteFlags? = flags

    /** The computed route is navigated (else it is shown as a preview). */
    fun isNavigating(): Boolean = guideType == RouteType.TYPE_NAVIGATION

    /** Name of the navigation. */
    fun label(): String = name

    /** The destination (the last point). */
    fun target(): ViaPoint = points[points.size - 1]
}
