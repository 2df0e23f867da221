package o

import kotlin.math.pow

/**
 * This class is used for transformations of Swiss projection (CH1903 datum).
 */
object SwissGridConverter : CoordinateCodec<Geometry4.Point>() {

    /** This converter, for callers that reach it through a field. */
    @JvmField
    val converter: SwissGridConverter = this

    /** WGS84 [point] (first = longitude, second = latitude) in Swiss grid metres, as [toGrid]. */
    fun convert(point: Geometry.Point, revert: Boolean): Geometry.Point {
        val grid = toGrid(Geometry4.Point(point.first, point.second), revert)
        return Geometry.Point(grid.x, grid.y)
    }

    override fun to(wgsPoint: Geometry4.Point, revert: Boolean): Geometry4.Point {
        return toGrid(wgsPoint, revert)
    }

    /**
     * Transform point in "Swiss grid coordinates" to WGS84 datum.
     */
    fun toLatLon(swissPoint: Geometry4.Point): Geometry4.Point {
        // prepare result container
        val result = Geometry4.Point()

        // prepare values
        val x = (swissPoint.x - 200000.0) / 1000000.0
        // The factor 100/36 used below equals 10000/3600 and turns units of 10000 seconds into
        // degrees.
        val y = (swissPoint.y - 600000.0) / 1000000.0

        // longitude in degrees
        result.x = (2.6779094 + 4.728982 * y + 0.791484 * y * x + 0.1306 * y * x.pow(2.0) - 0.0436 * y.pow(3.0)) * 100.0 / 36.0

        // latitude in degrees
        result.y = (16.9023892 + 3.238272 * x - 0.270978 * y.pow(2.0) - 0.002528 * x.pow(2.0) - 0.0447 * y.pow(2.0) * x - 0.0140 * x.pow(3.0)) * 100.0 / 36.0
        return result
    }

    /**
     * Transform point in "WGS84 coordinates" to swiss datum.
     */
    fun toGrid(wgsPoint: Geometry4.Point, revert: Boolean): Geometry4.Point {
        val result = Geometry4.Point()

        // Convert degrees to sexagesimal format
        val lambda = toDmsFormat(wgsPoint.x)
        // wgsPoint.x is taken as longitude and wgsPoint.y as latitude.
        val phi = toDmsFormat(wgsPoint.y)

        // Convert sexagesimal format to seconds
        val lambdaDmsF = toSeconds(lambda)
        val phiDmsF = toSeconds(phi)

        // Calculate auxiliary values (unit: 10'000")
        val phiPrim = (lambdaDmsF - 26782.5) / 10000.0
        // phiPrim comes from the longitude and lambdaPrim from the latitude; the formulas below
        // rely on this pairing.
        val lambdaPrim = (phiDmsF - 169028.66) / 10000.0

        // Conversion
        result.x = 200147.07 + 308807.95 * lambdaPrim + 3745.25 * phiPrim.pow(2.0) + 76.63 * lambdaPrim.pow(2.0) - 194.56 * phiPrim.pow(2.0) * lambdaPrim + 119.79 * lambdaPrim.pow(3.0)
        result.y = 600072.37 + 211455.93 * phiPrim - 10938.51 * phiPrim * lambdaPrim - 0.36 * phiPrim * lambdaPrim.pow(2.0) - 44.54 * phiPrim.pow(3.0)
        return result
    }

    /**
     * Convert from decimal degrees to a sexagesimal representation (i.e. 30 minutes and 20 seconds
     * can be represented as 30.20'').
     */
    private fun toDmsFormat(degrees: Double): Double {
        val wholeDegrees = Math.floor(degrees).toInt().toDouble()
        val minutes = (degrees - wholeDegrees) * 60.0
        val wholeMinutes = Math.floor(minutes).toInt().toDouble()
        // For example, 7.51 gives 30.6 minutes, so the result is 7 + 0.30 + 36/10000 = 7.3036,
        // meaning 7°30'36".
        return wholeDegrees + wholeMinutes / 100.0 + 60.0 * (minutes - wholeMinutes) / 10000.0
    }

    /**
     * Convert from sexagesimal representation to seconds.
     */
    private fun toSeconds(degrees: Double): Double {
        val wholeDegrees = Math.floor(degrees)
        val minutes = (degrees - wholeDegrees) * 100.0
        val wholeMinutes = Math.floor(minutes)
        // This inverts toDmsFormat: 7.3036 gives 36 + 60*30 + 3600*7 = 27036 seconds.
        return 100.0 * (minutes - wholeMinutes) + 60.0 * wholeMinutes + 3600.0 * wholeDegrees
    }
}
