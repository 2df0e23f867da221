package o

/**
 * Coordinates are passed as x then y for each point.
 */
internal fun distance(a: Location2, b: Location2): Double = Geodesy.geodesic.distance(a.x, a.y, b.x, b.y)

/**
 * A null location is always reported as outside tolerance.
 */
internal fun isWithinTolerance(location: Location2?): Boolean =
        location != null && Tolerance.defaultTolerance.withinTolerance(location.x, location.y)
