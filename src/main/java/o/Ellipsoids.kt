package o

/** Reference ellipsoids of the national grids. */
object Ellipsoids {

    /** An ellipsoid of the list, as the grid maths takes it. */
    class Entry(private val ellipsoid: GridProjection.Ellipsoid) {
        fun ellipsoid(): GridProjection.Ellipsoid = ellipsoid
    }

    /** Airy (modified, 1849), the ellipsoid of the Irish grid (a 6 377 340.189 m, b 6 356 034.447 m). */
    @JvmField
    val airy = Entry(GridProjection.Ellipsoid(6377340.189, 6356034.447))
}
