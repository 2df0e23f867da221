package o

/**
 * Events of the route being planned (its points), posted on the event bus.
 */
class RouteEvents {

    /**
     * A point of the route was changed: [point] is the changed point.
     */
    class EventRtWptChanged(val point: RoutePoint)
}
