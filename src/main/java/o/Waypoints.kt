package o

/**
 * Handling of track waypoints moved from one track to another.
 */
object Waypoints {

    /**
     * Makes [wpt] a new waypoint not tied to a track: no ID, no track, no track point index.
     */
    @JvmStatic
    fun reset(wpt: ProfileRecord) {
        wpt.id = -1L
        wpt.catalog = null
        wpt.setParameter(CoursePointUtils.PARAM_POINT_INDEX, null)
    }
}
