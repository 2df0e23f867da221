package o

import kotlin.math.floor

/**
 * Letter grids on a Transverse Mercator projection of a local datum: WGS84 points are shifted by
 * a Helmert transform and projected, references are parsed back the other way. The parameters'
 * rotations and scale have the opposite sign of `GridProjection.helmert`'s (position vector), so
 * they are turned round when passed on.
 */
object Datums {

    /** A national grid and its letter scheme. */
    enum class GridType {
        /** One letter for the 100 km square, from a 5x5 grid (A-Z without I) read from the north-west. */
        IRISH_GRID
    }

    private fun grid(ellipsoid: GridProjection.Ellipsoid, northing0: Double, easting0: Double,
                     k0: Double, lat0: Double, lon0: Double) =
        GridProjection.Grid(ellipsoid, k0, Math.toDegrees(lat0), Math.toDegrees(lon0), easting0, northing0)

    /**
     * Reference ("O 15904 34671") of the WGS84 [wgsPoint] (x = longitude, y = latitude) on the
     * grid: [helmert] from WGS84 to the grid's datum on [ellipsoid], false origin [northing0] /
     * [easting0] (m), scale [k0], true origin [lat0] / [lon0] (radians). Empty outside the grid.
     */
    fun formatGrid(type: GridType, wgsPoint: Geometry4.Point, helmert: HelmertParams,
                   ellipsoid: GridProjection.Ellipsoid, northing0: Double, easting0: Double,
                   k0: Double, lat0: Double, lon0: Double): String {
        val local = GridProjection.helmert(wgsPoint.y, wgsPoint.x, GridProjection.WGS84, ellipsoid,
                helmert.tx, helmert.ty, helmert.tz, -helmert.rx, -helmert.ry, -helmert.rz, -helmert.s)
        val en = GridProjection.toGrid(local[0], local[1], grid(ellipsoid, northing0, easting0, k0, lat0, lon0))
        val easting = floor(en[0])
        val northing = floor(en[1])
        if (easting < 0 || easting >= 500000 || northing < 0 || northing >= 500000) return ""
        val index = (4 - floor(northing / 100000).toInt()) * 5 + floor(easting / 100000).toInt()
        val letter = 'A' + (if (index >= 8) index + 1 else index)
        return letter + " " + StringHelper.pad((easting.toInt() % 100000).toString(), 5) + " " +
                StringHelper.pad((northing.toInt() % 100000).toString(), 5)
    }

    /**
     * WGS84 point (x = longitude, y = latitude) of the reference [text] (letter, then easting
     * and northing digits of equal count, spaces allowed), the grid as in [formatGrid] with
     * [helmert] from the grid's datum to WGS84. Throws [IllegalArgumentException] if malformed.
     */
    fun parseGrid(type: GridType, text: String, helmert: HelmertParams,
                  ellipsoid: GridProjection.Ellipsoid, northing0: Double, easting0: Double,
                  k0: Double, lat0: Double, lon0: Double): Geometry4.Point {
        val cleaned = text.replace(" ", "").uppercase()
        if (cleaned.length < 3 || cleaned[0] !in 'A'..'Z' || cleaned[0] == 'I' ||
                (cleaned.length - 1) % 2 != 0 || !cleaned.substring(1).all { it.isDigit() }) {
            throw IllegalArgumentException("Invalid grid reference ($text)")
        }
        val index = cleaned[0] - 'A' - (if (cleaned[0] > 'I') 1 else 0)
        val half = (cleaned.length - 1) / 2
        val scale = Math.pow(10.0, (5 - half).toDouble())
        val easting = (index % 5) * 100000.0 + cleaned.substring(1, 1 + half).toInt() * scale
        val northing = (4 - index / 5) * 100000.0 + cleaned.substring(1 + half).toInt() * scale
        val local = GridProjection.fromGrid(easting, northing, grid(ellipsoid, northing0, easting0, k0, lat0, lon0))
        val wgs = GridProjection.helmert(local[0], local[1], ellipsoid, GridProjection.WGS84,
                helmert.tx, helmert.ty, helmert.tz, -helmert.rx, -helmert.ry, -helmert.rz, -helmert.s)
        return Geometry4.Point(wgs[1], wgs[0])
    }
}
