package o

/**
 * The point screen ([WaypointActivity]) and its modes.
 */
object WaypointScreen {

    /** Mode of the point screen: showing the point, or editing it. */
    enum class WPT_MODE {
        NORMAL,
        EDIT
    }
}
