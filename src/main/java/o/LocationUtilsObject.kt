package o

/** Checks of locations. */
object LocationUtils {

    /**
     * `true` when [loc] is a location with usable coordinates (see [GeoMath.isValid]).
     */
    @JvmStatic
    fun isValid(loc: Location2?): Boolean = GeoMath.isValid(loc)
}
