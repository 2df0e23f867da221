package o

/**
 * Running navigation of the application: the guidance marks it active when it starts to navigate
 * and [stop] ends it.
 */
object Navigation {

    /**
     * `true` while a navigation runs.
     */
    @JvmStatic
    @Volatile
    var isActive: Boolean = false

    /**
     * Position of the navigation on its route (the received location placed on the route),
     * `null` while it has none.
     */
    @Volatile
    var routePosition: Location2? = null

    /** The navigation has a position on its route ([routePosition]). */
    fun hasPosition(): Boolean = routePosition != null

    /** Position of the navigation on its route; call only when [hasPosition]. */
    fun position(): Location2 = routePosition!!

    /** Location of the navigation: its position on its route, else the last known location. */
    fun getLocation(): Location2? = routePosition ?: LocationTracker.instance.knownLocation()

    /** Moves the map to the navigation's location ([getLocation]), if it has one. */
    fun moveToNearestPoint() {
        getLocation()?.let { MapControl.centerOn(it) }
    }

    /**
     * Stop the running navigation.
     */
    @JvmStatic
    fun stop() {
        isActive = false
        routePosition = null
    }
}
