package o

/**
 * Route planner of a map: its selection ([MapSelection]) while it draws a path. A track's popup
 * adds the track's point to the route while the planner edits it.
 */
class RoutePlanner(private val selection: MapSelection) {

    /** The route being planned. */
    @JvmField
    val route = Route()

    /** The planner is active: its selection is. */
    fun isActive(): Boolean = selection.isActive

    /** The planner edits a route: its selection draws a path (a line). */
    fun isEditing(): Boolean = selection.selectionType == MapSelection.SelectionType.LINE

    /**
     * Adds [location] at the end of the route.
     *
     * @return `true` if the point was added; `false` for no location
     */
    fun addPoint(location: Location2?): Boolean = location != null && selection.addPoint(location)

    /** The planned route. */
    inner class Route {

        /** Points can be added to the route: clicks on the selection's points are handled. */
        fun isEditable(): Boolean = selection.mode != MapSelection.Mode.DISABLED
    }
}
