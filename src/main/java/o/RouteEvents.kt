package o

/**
 * Events of the route being planned (its points), posted on the event bus.
 */
class RouteEvents {

    /**
     * A point of the route was changed: [point] is the changed point.
     */
    class EventRtWptChanged(val point: RoutePoint)

    /** The route of the navigation changed. */
    class RouteChangedEvent

    /**
     * A route is asked for: [requestCode] of the asking screen, [source] it is computed with,
     * [selected] route type and whether navigation commands are included ([includeNavHints]).
     */
    class ComputeRequest(
        val requestCode: Int,
        val source: RouteSource,
        val selected: Int,
        val includeNavHints: Boolean
    )
}
