package o

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Transverse Mercator grids (UTM, the British and Korean national grids): a datum shift by a
 * seven-parameter Helmert transform, then the projection of the Ordnance Survey's "A guide to
 * coordinate systems in Great Britain" (annex C).
 */
object GridProjection {

    /** Reference ellipsoid: semi-major axis [a] and semi-minor axis [b], in metres. */
    class Ellipsoid(val a: Double, val b: Double) {
        val e2: Double get() = (a * a - b * b) / (a * a)
    }

    @JvmField val WGS84 = Ellipsoid(6378137.0, 6356752.314245)
    @JvmField val GRS80 = Ellipsoid(6378137.0, 6356752.314140)
    @JvmField val AIRY_1830 = Ellipsoid(6377563.396, 6356256.909)

    /**
     * Transverse Mercator grid: [ellipsoid], scale on the central meridian [k0], true origin
     * ([lat0], [lon0], degrees) and false origin ([e0], [n0], metres).
     */
    class Grid(val ellipsoid: Ellipsoid, val k0: Double, val lat0: Double, val lon0: Double,
               val e0: Double, val n0: Double)

    /**
     * Shifts WGS84 [lat]/[lon] (degrees) to the datum reached by the Helmert transform
     * [tx], [ty], [tz] (m), [rx], [ry], [rz] (arc seconds), [s] (ppm) onto [target]:
     * returns latitude and longitude in degrees.
     */
    fun helmert(lat: Double, lon: Double, target: Ellipsoid,
                tx: Double, ty: Double, tz: Double,
                rx: Double, ry: Double, rz: Double, s: Double): DoubleArray =
        helmert(lat, lon, WGS84, target, tx, ty, tz, rx, ry, rz, s)

    /** As above, from the datum on the [source] ellipsoid. */
    fun helmert(lat: Double, lon: Double, source: Ellipsoid, target: Ellipsoid,
                tx: Double, ty: Double, tz: Double,
                rx: Double, ry: Double, rz: Double, s: Double): DoubleArray {
        // geodetic to cartesian on the source ellipsoid (height 0)
        val phi = Math.toRadians(lat)
        val lambda = Math.toRadians(lon)
        val e2 = source.e2
        val nu = source.a / sqrt(1 - e2 * sin(phi).pow(2))
        val x1 = nu * cos(phi) * cos(lambda)
        val y1 = nu * cos(phi) * sin(lambda)
        val z1 = (1 - e2) * nu * sin(phi)

        // Helmert transform
        val sc = 1 + s * 1e-6
        val rxr = Math.toRadians(rx / 3600.0)
        val ryr = Math.toRadians(ry / 3600.0)
        val rzr = Math.toRadians(rz / 3600.0)
        val x2 = tx + sc * x1 - rzr * y1 + ryr * z1
        val y2 = ty + rzr * x1 + sc * y1 - rxr * z1
        val z2 = tz - ryr * x1 + rxr * y1 + sc * z1

        // cartesian to geodetic on the target ellipsoid
        val te2 = target.e2
        val p = sqrt(x2 * x2 + y2 * y2)
        var phi2 = atan2(z2, p * (1 - te2))
        for (i in 0 until 10) {
            val nu2 = target.a / sqrt(1 - te2 * sin(phi2).pow(2))
            phi2 = atan2(z2 + te2 * nu2 * sin(phi2), p)
        }
        return doubleArrayOf(Math.toDegrees(phi2), Math.toDegrees(atan2(y2, x2)))
    }

    /** Easting and northing (m) of [lat]/[lon] (degrees, on the grid's datum) on [grid]. */
    fun toGrid(lat: Double, lon: Double, grid: Grid): DoubleArray {
        val a = grid.ellipsoid.a
        val b = grid.ellipsoid.b
        val e2 = grid.ellipsoid.e2
        val f0 = grid.k0
        val phi = Math.toRadians(lat)
        val phi0 = Math.toRadians(grid.lat0)
        val dl = Math.toRadians(lon - grid.lon0)
        val n = (a - b) / (a + b)
        val sinPhi = sin(phi)
        val cosPhi = cos(phi)
        val tanPhi = tan(phi)
        val nu = a * f0 / sqrt(1 - e2 * sinPhi * sinPhi)
        val rho = a * f0 * (1 - e2) / (1 - e2 * sinPhi * sinPhi).pow(1.5)
        val eta2 = nu / rho - 1
        val m = b * f0 * ((1 + n + 1.25 * n * n + 1.25 * n * n * n) * (phi - phi0) -
                (3 * n + 3 * n * n + 21.0 / 8.0 * n * n * n) * sin(phi - phi0) * cos(phi + phi0) +
                (15.0 / 8.0 * n * n + 15.0 / 8.0 * n * n * n) * sin(2 * (phi - phi0)) * cos(2 * (phi + phi0)) -
                35.0 / 24.0 * n * n * n * sin(3 * (phi - phi0)) * cos(3 * (phi + phi0)))
        val i = m + grid.n0
        val ii = nu / 2 * sinPhi * cosPhi
        val iii = nu / 24 * sinPhi * cosPhi.pow(3) * (5 - tanPhi * tanPhi + 9 * eta2)
        val iiia = nu / 720 * sinPhi * cosPhi.pow(5) * (61 - 58 * tanPhi * tanPhi + tanPhi.pow(4))
        val iv = nu * cosPhi
        val v = nu / 6 * cosPhi.pow(3) * (nu / rho - tanPhi * tanPhi)
        val vi = nu / 120 * cosPhi.pow(5) * (5 - 18 * tanPhi * tanPhi + tanPhi.pow(4) + 14 * eta2 -
                58 * tanPhi * tanPhi * eta2)
        val northing = i + ii * dl * dl + iii * dl.pow(4) + iiia * dl.pow(6)
        val easting = grid.e0 + iv * dl + v * dl.pow(3) + vi * dl.pow(5)
        return doubleArrayOf(easting, northing)
    }

    /** Latitude and longitude (degrees, on the grid's datum) of [easting]/[northing] (m) on [grid]. */
    fun fromGrid(easting: Double, northing: Double, grid: Grid): DoubleArray {
        val a = grid.ellipsoid.a
        val b = grid.ellipsoid.b
        val e2 = grid.ellipsoid.e2
        val f0 = grid.k0
        val phi0 = Math.toRadians(grid.lat0)
        val n = (a - b) / (a + b)
        var phi = phi0
        var m = 0.0
        // iterate the latitude until the meridional arc matches the northing
        do {
            phi += (northing - grid.n0 - m) / (a * f0)
            m = b * f0 * ((1 + n + 1.25 * n * n + 1.25 * n * n * n) * (phi - phi0) -
                    (3 * n + 3 * n * n + 21.0 / 8.0 * n * n * n) * sin(phi - phi0) * cos(phi + phi0) +
                    (15.0 / 8.0 * n * n + 15.0 / 8.0 * n * n * n) * sin(2 * (phi - phi0)) * cos(2 * (phi + phi0)) -
                    35.0 / 24.0 * n * n * n * sin(3 * (phi - phi0)) * cos(3 * (phi + phi0)))
        } while (Math.abs(northing - grid.n0 - m) >= 0.00001)
        val sinPhi = sin(phi)
        val cosPhi = cos(phi)
        val tanPhi = tan(phi)
        val nu = a * f0 / sqrt(1 - e2 * sinPhi * sinPhi)
        val rho = a * f0 * (1 - e2) / (1 - e2 * sinPhi * sinPhi).pow(1.5)
        val eta2 = nu / rho - 1
        val secPhi = 1 / cosPhi
        val vii = tanPhi / (2 * rho * nu)
        val viii = tanPhi / (24 * rho * nu.pow(3)) * (5 + 3 * tanPhi * tanPhi + eta2 - 9 * tanPhi * tanPhi * eta2)
        val ix = tanPhi / (720 * rho * nu.pow(5)) * (61 + 90 * tanPhi * tanPhi + 45 * tanPhi.pow(4))
        val x = secPhi / nu
        val xi = secPhi / (6 * nu.pow(3)) * (nu / rho + 2 * tanPhi * tanPhi)
        val xii = secPhi / (120 * nu.pow(5)) * (5 + 28 * tanPhi * tanPhi + 24 * tanPhi.pow(4))
        val xiia = secPhi / (5040 * nu.pow(7)) * (61 + 662 * tanPhi * tanPhi + 1320 * tanPhi.pow(4) + 720 * tanPhi.pow(6))
        val de = easting - grid.e0
        val lat = phi - vii * de * de + viii * de.pow(4) - ix * de.pow(6)
        val lon = Math.toRadians(grid.lon0) + x * de - xi * de.pow(3) + xii * de.pow(5) - xiia * de.pow(7)
        return doubleArrayOf(Math.toDegrees(lat), Math.toDegrees(lon))
    }

    /** UTM zone of [lat]/[lon] (degrees), with the Norway and Svalbard exceptions. */
    fun utmZone(lat: Double, lon: Double): Int {
        var zone = floor((lon + 180.0) / 6.0).toInt() + 1
        if (zone > 60) zone = 60
        if (lat >= 56.0 && lat < 64.0 && lon >= 3.0 && lon < 12.0) zone = 32
        if (lat >= 72.0 && lat < 84.0) {
            zone = when {
                lon >= 0.0 && lon < 9.0 -> 31
                lon >= 9.0 && lon < 21.0 -> 33
                lon >= 21.0 && lon < 33.0 -> 35
                lon >= 33.0 && lon < 42.0 -> 37
                else -> zone
            }
        }
        return zone
    }

    /** UTM latitude band letter of [lat] (degrees), C to X. */
    fun utmBand(lat: Double): Char {
        val index = floor((lat + 80.0) / 8.0).toInt().coerceIn(0, 20)
        return "CDEFGHJKLMNPQRSTUVWXX"[index]
    }

    /** UTM easting and northing (m) of WGS84 [lat]/[lon] in [zone]; southern northings from 10 000 km. */
    fun toUtm(lat: Double, lon: Double, zone: Int): DoubleArray =
        toGrid(lat, lon, Grid(WGS84, 0.9996, 0.0, zone * 6.0 - 183.0, 500000.0,
                if (lat < 0) 10000000.0 else 0.0))
}
