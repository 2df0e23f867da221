package o

/**
 * Reference ellipsoid of a geodetic datum, given by its semi-major and semi-minor axes in metres.
 */
class Ellipsoid(val semiMajorAxis: Double, val semiMinorAxis: Double) {

    /** First eccentricity squared, (a² − b²) / a². */
    val eccentricitySquared: Double
        get() = (semiMajorAxis * semiMajorAxis - semiMinorAxis * semiMinorAxis) / (semiMajorAxis * semiMajorAxis)

    /** Flattening, (a − b) / a. */
    val flattening: Double
        get() = (semiMajorAxis - semiMinorAxis) / semiMajorAxis

    override fun toString(): String = "Ellipsoid(a=$semiMajorAxis, b=$semiMinorAxis)"

    /** Airy 1830, the ellipsoid of the OSGB36 and Irish grids. */
    object Airy1830 {
        private val ellipsoid = Ellipsoid(6377563.396, 6356256.909)

        fun get(): Ellipsoid = ellipsoid
    }

    companion object {
        /** WGS84, the ellipsoid of GPS coordinates. */
        @JvmField
        val default = Ellipsoid(6378137.0, 6356752.314245)
    }
}
