package o

/** Checks of locations. */
object LocationUtils {

    /**
     * `true` when [loc] is a location with usable coordinates (see [GeoMath.isValid]).
     */
    @JvmStatic
    fun isValid(loc: Location2?): Boolean = GeoMath.isValid(loc)

    /** Location of a geographic point: x is the longitude, y the latitude. */
    @JvmStatic
    fun toLocation(point: Geometry2.Point): Location2 = Location2(point.y, point.x)
}
