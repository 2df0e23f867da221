package o

/**
 * Which waypoints of a track are left out where only its navigation commands count.
 */
object WaypointFilter {

    /**
     * @param includeAll `true` keeps every waypoint
     * @return `true` when [wpt] is filtered out: it carries no turn instruction (no command)
     */
    @JvmStatic
    fun isHidden(wpt: ProfileRecord, includeAll: Boolean): Boolean =
        !includeAll && CoursePointUtils.turnDirection(wpt) == TurnDirection.UNDEFINED
}
