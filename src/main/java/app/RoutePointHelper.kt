package app

/**
 * Helper class for various actions with route.
 */
object RoutePointHelper {

    /**
     * Get point of the route that is nearest to the current location.
     * @param rec selected route
     * @param cName name of new point
     * @return point object
     */
    fun getNearestPoint(
        rec: RouteFeature,
        cName: String
    ): ProfileRecord? {
        // No null check is made here, so a last known location must be available before this is
        // called.
        val cLoc = LocationTracker.getLastLocation()

        // get points of the route
        val grids = rec.getGeometry()!!.getCoordinates()

        // estimate grid with lowest distance
        var grid: Coordinate? = null
        // Starting at the maximum means the first coordinate always wins the first comparison;
        // with no coordinates the result stays null.
        var minDist = Double.MAX_VALUE
        for (ft in grids) {
            // Coordinate x is passed as longitude and y as latitude, matching the comparisons in
            // getNeighbourPoint.
            val dist = Geodesy.computeDistance(
                cLoc.getLongitude(),
                cLoc.getLatitude(), ft.x, ft.y
            )
            // The comparison is strict, so on equal distances the earliest coordinate is kept.
            if (dist < minDist) {
                minDist = dist
                grid = ft
            }
        }
        return grid?.let { createPoint(cName, it, rec) }
    }

    /**
     * Check if point is attached to a route with more than one point.
     * @param point route point
     * @return `true` if attached route has more than one point
     */
    fun hasMultiplePoints(point: ProfileRecord): Boolean {
        // get attached route
        val routeFeature = point.getExtraObject<Any>("feature") as? RouteFeature
                ?: return false
        // be sure it's correct route
        val rec = routeFeature.getGeometry() ?: return false
        // A single-coordinate route has no neighbours to step to.
        return rec.getCoordinates().size > 1
    }

    /**
     * Find point located before point `point`.
     * @param point point pointer
     * @return instance of previous point
     */
    fun getPreviousPoint(point: ProfileRecord): ProfileRecord? {
        return getNeighbourPoint(point, true)
    }

    /**
     * Find point located after point `point`.
     * @param point point pointer
     * @return instance of next point
     */
    fun getNextPoint(point: ProfileRecord): ProfileRecord? {
        return getNeighbourPoint(point, false)
    }

    /**
     * Find point located before
     * or after point `point`.
     * @param point point pointer
     * @return instance of point
     */
    private fun getNeighbourPoint(
        point: ProfileRecord,
        isInversed: Boolean
    ): ProfileRecord? {
        // be sure it's defined route
        val routeFeature = point.getExtraObject<Any>("feature") as? RouteFeature
                ?: return null
        val rec = routeFeature.getGeometry() ?: return null
        var index = -1

        // get index of point
        if (isInversed) {
            // Searching backwards picks the last matching coordinate when a route repeats a
            // position.
            for (pos in rec.getCoordinates().lastIndex downTo 0) {
                // Exact double equality is used, so the point must carry the route's own
                // coordinate values, as points from createPoint do.
                if (rec.getCoordinates()[pos].x == point.getLocation().getLongitude() && rec.getCoordinates()[pos].y == point.getLocation().getLatitude()) {
                    index = pos
                    break
                }
            }
        } else {
            // The last coordinate is skipped because it has no following neighbour; a match there
            // would give null anyway.
            for (pos in 0 until rec.getCoordinates().lastIndex) {
                if (rec.getCoordinates()[pos].x == point.getLocation().getLongitude() && rec.getCoordinates()[pos].y == point.getLocation().getLatitude()) {
                    index = pos
                    break
                }
            }
        }

        // construct point
        if (index == -1) {
            return null
        }
        val prevG: Coordinate?
        if (isInversed) {
            // The first coordinate has no predecessor, so null is returned.
            prevG = if (index > 0) rec.getCoordinates()[index - 1] else null
        } else {
            prevG = if (index < rec.getCoordinates().size - 1) rec.getCoordinates()[index + 1] else null
        }
        // The neighbour keeps the name of the point it was found from.
        return if (prevG == null) null else createPoint(
            point.getName(),
            prevG,
            routeFeature
        )
    }

    /**
     * Create instance of point based on grid point.
     * @param gName name of new point
     * @param grid route grid point
     * @param route parent route
     */
    private fun createPoint(
        gName: String, grid: Coordinate,
        route: RouteFeature
    ): ProfileRecord {
        // prepare location
        val loc = Location2(
            grid.y,
            grid.x
        )
        // A NaN z means no altitude, so the location's altitude is left unset.
        if (!java.lang.Double.isNaN(grid.z)) {
            loc.setAltitude(
                grid.z
            )
        }

        // add basic parameters
        val feature = PointFactory.createPoint(name = gName, location = loc)
        // Every point built here gets this same fixed id; the route is attached under "feature"
        // for the lookups above.
        feature.setId(9223372036854774805L)

        // attach parent route
        feature.setExtraObject<Any>("feature", route)
        return feature
    }
}
