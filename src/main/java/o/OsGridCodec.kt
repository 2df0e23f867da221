package o

import o.Geometry2

/**
 * **Ordnance Survey National Grid references**, converted through the OSGB36 datum with one set
 * of Helmert parameters for each direction.
 */
object OsGridCodec : CoordinateCodec<Any>() {
    @JvmField
    val digits = 8
    /**
     * parse passes toOsgb and formatGrid passes toWgs84.
     */
    private val toOsgb = HelmertParams()
    private val toWgs84 = HelmertParams()

    init {
        // The grid calls share the last two projection arguments, which equal 49° and -2°
        // expressed in radians.
        toOsgb.tx = 446.448; toOsgb.ty = -125.157; toOsgb.tz = 542.06
        toOsgb.rx = 0.1502; toOsgb.ry = 0.247; toOsgb.rz = 0.8421; toOsgb.s = -20.4894

        // Every value here is the negation of the matching toOsgb value. Changing one set means
        // changing the other.
        toWgs84.tx = -446.448; toWgs84.ty = 125.157; toWgs84.tz = -542.06
        toWgs84.rx = -0.1502; toWgs84.ry = -0.247; toWgs84.rz = -0.8421; toWgs84.s = 20.4894
    }

    /**
     * Parses a grid reference with the grid-reference converter, passing the datum, Helmert
     * parameters, ellipsoid, false origin and projection constants.
     */
    fun parse(reference: String): Geometry2 =
        GridReferenceConverter.toLatLon(
            GridReferenceConverter.GridSystem.OSGB36,
            reference,
            toOsgb,
            Ellipsoid.Airy1830.get(),
            -100000.0,
            400000.0,
            0.9996012717,
            0.8552113334772214,
            -0.03490658503988659
        ).let { Geometry2(it.x, it.y) }

    /**
     * Formats a coordinate as a grid reference with the same projection constants; the
     * line-break flag is not used.
     */
    fun formatGrid(coordinates: Geometry2, useHtmlLineBreaks: Boolean): String =
        GridReferenceConverter.toGridReference(
            GridReferenceConverter.GridSystem.OSGB36,
            Geometry.Coord(coordinates.lon, coordinates.lat),
            toWgs84,
            Ellipsoid.Airy1830.get(),
            -100000.0,
            400000.0,
            0.9996012717,
            0.8552113334772214,
            -0.03490658503988659
        )

    override fun to(wgsPoint: Geometry4.Point, revert: Boolean): Any =
        formatGrid(Geometry2(wgsPoint.x, wgsPoint.y), revert)

    /**
     * Delegates to formatGrid, and the String is returned as Any.
     */
    override fun format(
        coordinates: Geometry2,
        useHtmlLineBreaks: Boolean
    ): Any = formatGrid(coordinates, useHtmlLineBreaks)
}
