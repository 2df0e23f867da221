package o

/**
 * Snap of a selection point to the items of the main map (tracks, points) near it.
 */
object PointSnapper {

    /** Pixels around the point within which an item is snapped to. */
    private const val SNAP_OFFSET_DP = 20f

    /**
     * Moves the point onto the nearest map item within the snap distance; the point stays where
     * it is when no item is near. Returns true when the point was snapped.
     */
    @JvmStatic
    fun snap(point: RoutePoint): Boolean {
        val tracker = AppContext.mapContent().getItemManager()
            .findSnap(point.location, ScreenMetrics.dpToPx(SNAP_OFFSET_DP).toDouble())
        if (!tracker.isValid) {
            return false
        }
        val snapped = tracker.location
        point.location.latitude = snapped.latitude
        point.location.longitude = snapped.longitude
        return true
    }
}
