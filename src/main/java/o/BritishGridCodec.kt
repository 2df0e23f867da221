package o

import kotlin.math.floor

/**
 * **British National Grid** (OSGB 1936) references: WGS84 shifted to OSGB36 by the Ordnance
 * Survey's Helmert parameters, projected on the national grid's Transverse Mercator and written
 * as the 100 km square's two letters and five-digit easting and northing ("TQ 30036 80839").
 */
object BritishGridCodec {

    /** This codec, for callers that reach it through a field. */
    @JvmField
    val codec: BritishGridCodec = this

    /** National grid: Airy 1830, scale 0.9996012717, true origin 49°N 2°W, false origin -100 km N, 400 km E. */
    private val grid = GridProjection.Grid(GridProjection.AIRY_1830, 0.9996012717, 49.0, -2.0,
            400000.0, -100000.0)

    /**
     * Reference of the WGS84 [point] (first = longitude, second = latitude); empty outside the
     * grid. [htmlBreaks] puts an HTML line break after the square letters.
     */
    fun encode(point: Geometry.Point, htmlBreaks: Boolean): String {
        val osgb = GridProjection.helmert(point.second, point.first, GridProjection.AIRY_1830,
                -446.448, 125.157, -542.060, -0.1502, -0.2470, -0.8421, 20.4894)
        val en = GridProjection.toGrid(osgb[0], osgb[1], grid)
        val easting = floor(en[0])
        val northing = floor(en[1])
        if (easting < 0 || easting >= 700000 || northing < 0 || northing >= 1300000) return ""

        // 100 km square: the first letter names a 500 km square, the second a 100 km square in
        // it, both from 5x5 letter grids (A-Z without I) read from the north-west corner
        val e100k = floor(easting / 100000).toInt()
        val n100k = floor(northing / 100000).toInt()
        var l1 = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5
        var l2 = (19 - n100k) * 5 % 25 + e100k % 5
        if (l1 > 7) l1++
        if (l2 > 7) l2++

        val sb = StringBuilder()
        sb.append(('A' + l1)).append(('A' + l2))
        sb.append(if (htmlBreaks) "<br />" else " ")
        sb.append(StringHelper.pad((easting.toInt() % 100000).toString(), 5))
        sb.append(" ")
        sb.append(StringHelper.pad((northing.toInt() % 100000).toString(), 5))
        return sb.toString()
    }
}
