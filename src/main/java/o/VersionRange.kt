package o

/**
 * The lowest version codes of the app's editions (basic, pro, gis) that support something, such
 * as a feature an add-on needs; 0 means that edition never supports it.
 * [PackageVersion.matches] tells whether an installed package falls in the range.
 */
class VersionRange(
    private val basicMin: Int,
    private val proMin: Int,
    private val gisMin: Int
) {

    /** Lowest version code of the basic edition, 0 when it is not supported. */
    fun basicMin(): Int = basicMin

    /** Lowest version code of the pro edition, 0 when it is not supported. */
    fun proMin(): Int = proMin

    /** Lowest version code of the gis edition, 0 when it is not supported. */
    fun gisMin(): Int = gisMin
}
