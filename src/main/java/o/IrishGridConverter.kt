package o

/**
 * Irish projection string converter.
 */
object IrishGridConverter : CoordinateCodec<String>() {

    /** This converter, for callers that reach it through a field. */
    @JvmField
    val converter: IrishGridConverter = this

    /** Reference of the WGS84 [point] (first = longitude, second = latitude), as [format]. */
    fun encode(point: Geometry.Point, isStringResult: Boolean): String =
        format(Geometry4.Point(point.first, point.second), isStringResult)

    // Irish Grid - convert to WGS84
    private val toWgs84 = HelmertParams().apply {
        // Each value in fromWgs84 is the negation of the matching value here, so the two sets must
        // be edited together.
        setDx(482.53)
        setDy(-130.596)
        setDz(564.557)
        setRx(1.042)
        setRy(0.214)
        setRz(0.631)
        setScale(-8.15)
    }

    // Irish Grid - convert from WGS84
    private val fromWgs84 = HelmertParams().apply {
        setDx(-482.53)
        setDy(130.596)
        setDz(-564.557)
        setRx(-1.042)
        setRy(-0.214)
        setRz(-0.631)
        setScale(8.15)
    }

    override fun to(wgsPoint: Geometry4.Point, revert: Boolean): String {
        return format(wgsPoint, revert)
    }

    /**
     * Parse Irish points into WGS84 points (datum).
     *
     * @param text string to parse
     * @return parsed point
     */
    fun parse(text: String): Geometry4.Point {
        // parse and format pass identical projection constants; changing only one breaks round
        // trips between them.
        return Datums.parseGrid(
                Datums.GridType.IRISH_GRID, text, toWgs84,
                Ellipsoids.airy.ellipsoid(), 250000.0, 200000.0,
                1.000035, 0.9337511498169663, -0.13962634015954636)
    }

    /**
     * Format standard WGS84 point into Irish projection.
     *
     * @param wgsPoint WGS84 point
     * @return formatted string
     */
    fun format(wgsPoint: Geometry4.Point, isStringResult: Boolean): String {
        // Uses fromWgs84, the sign-flipped set, because this runs in the opposite direction to
        // parse.
        return Datums.formatGrid(
                Datums.GridType.IRISH_GRID, wgsPoint, fromWgs84,
                Ellipsoids.airy.ellipsoid(), 250000.0, 200000.0,
                1.000035, 0.9337511498169663, -0.13962634015954636)
    }
}
