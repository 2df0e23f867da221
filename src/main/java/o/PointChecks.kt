package o

/**
 * Checks and distances of the points of tracks and folders, as [GeoMath] computes them.
 */
object PointUtils {

    @JvmStatic
    fun isValid(loc: Location2?): Boolean = GeoMath.isValid(loc)

    @JvmStatic
    fun distance(from: Location2, to: Location2): Double = GeoMath.distance(from, to)
}
