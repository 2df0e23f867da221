package o

import android.app.Activity
import common.AppHolder

/**
 * A point a task from another app navigates or guides to ("navigate_to", "guide_to"):
 * [type] is the kind of point the task asks for, [title] its name.
 */
class TaskPoint(val type: Int, val title: String, val location: TrackPoint) {

    /** Id of the point, as [MapNotifier] finds it again. */
    val id: Long = System.nanoTime()

    /** Shows the point: the main map stops following the location and is centered on it. */
    fun show() {
        MapTaskState.centering.setEnabled(false)
        val map = AppContext.mapContent()
        map.setCenter(location)
        map.redraw()
    }
}

/** Creates the points of the tasks from other apps; they are kept until navigated to. */
object ItemFactory {

    internal val items = HashMap<Long, TaskPoint>()

    fun create(type: Int, name: String, location: TrackPoint): TaskPoint {
        val item = TaskPoint(type, name, location)
        synchronized(items) {
            items[item.id] = item
        }
        return item
    }
}

/**
 * Requests about points of tasks sent to the main screen: [NAVIGATE_TO] starts the navigation to
 * the point.
 */
class MapNotifier private constructor() {

    fun post(activity: Activity, code: Int, title: String, itemId: Long) {
        val item = synchronized(ItemFactory.items) { ItemFactory.items.remove(itemId) } ?: return
        when (code) {
            NAVIGATE_TO -> activity.runOnUiThread { FeatureInfo.navigateTo(item, activity, true) }
        }
    }

    companion object {

        const val NAVIGATE_TO = 10108

        val instance: MapNotifier = MapNotifier()
    }
}

/**
 * Navigation and guidance of the app as tasks reach it: the guide to a point is the main map's
 * guide ([GuideSession]); a navigation is that guide marked as the running [Navigation].
 */
object FeatureInfo {

    /** Starts the guide to [item]; [navigate] marks it as the running navigation. */
    fun navigateTo(item: TaskPoint, activity: Activity?, navigate: Boolean) {
        val point = RoutePoint(true, item.location)
        point.name = item.title
        GuideSession.main.guideTo(point)
        if (navigate) {
            Navigation.isActive = true
        }
    }

    /** `true` while a navigation runs. */
    fun isNavigationAvailable(): Boolean = Navigation.isActive
}

/** The running navigation as tasks from other apps reach it. */
object NavigationTasks {

    fun navigation(): Navigation = Navigation

    /** Stops the navigation and its guide. */
    fun stopNavigation() {
        Navigation.stop()
        AppContext.guidance.stopGuidance()
    }
}

fun AppContext.navHolder(): NavigationTasks = NavigationTasks

/** What computes the way of the running navigation. */
val Navigation.navigator: GuideNavigator
    get() = GuideNavigator

/**
 * The way of the running navigation: a guide along a track ([TrackGuide]) is measured again from
 * the current location (it tells the guidance itself); any other guide leads as the crow flies (no
 * route engine), so a recalculation measures distance and bearing to its target again.
 */
object GuideNavigator {

    fun recalculate(force: Boolean, routeType: Int) {
        val guide = AppContext.guidance.guide() ?: return
        val from = LocationTracker.instance.knownLocation()
        if (guide is TrackGuide) {
            from?.let { guide.actualizeState(TrackPoint(it)) }
            return
        }
        val target = guide.location() ?: return
        val distance = from?.distanceTo(target)?.toDouble() ?: Double.NaN
        val bearing = GuideUtils.angleTo(target, true, true)
        AppContext.guidance.updateInfo(GuidanceAngleInfo(distance, bearing.toFloat(), Double.NaN, guide.text))
    }
}

/** Route settings as the app's holder gives them. */
val AppHolder.routeSettings: RouteSettings
    get() = RouteSettings

object RouteSettings {

    /** Route type of the navigation: the one of the guided track, else [DEFAULT_ROUTE_TYPE]. */
    fun getRouteType(): Int = AppContext.guidance.trackOrNull()?.routeTypeId() ?: DEFAULT_ROUTE_TYPE

    const val DEFAULT_ROUTE_TYPE = 0
}
