package o

/**
 * Maker of the Transverse Mercator grids that UTM positions are computed in ([GridProjection]).
 */
object CrsRegistry {

    /** The maker of grids. */
    fun formatter(): CrsRegistry = this

    /** UTM grid on the ellipsoid [crs] around the central meridian [centralMeridian] (degrees). */
    fun format(crs: GridProjection.Ellipsoid, centralMeridian: Double): GridProjection.Grid =
        GridProjection.Grid(crs, 0.9996, 0.0, centralMeridian, 500000.0, 0.0)
}
