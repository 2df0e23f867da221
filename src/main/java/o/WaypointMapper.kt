package o

/** Turns a search result into a list row. */
object WaypointMapper {

    /**
     * Row of [waypoint]: its name, its coordinates below, the waypoint as the row's tag and
     * [source] (where it comes from) as the row's extra tag.
     */
    @JvmStatic
    fun map(waypoint: Waypoint, source: Any?): SpinnerItem {
        val loc = waypoint.location
        return SpinnerItem(waypoint.hashCode().toLong()) {
            title = waypoint.name
            if (loc != null) {
                subtitle = String.format(java.util.Locale.US, "%.5f, %.5f", loc.lat, loc.lon)
            }
            tag = waypoint
            extraTag = source
        }
    }
}
