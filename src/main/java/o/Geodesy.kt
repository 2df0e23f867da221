/*
 * Projects a start point a given distance along a compass course, and gives a fast planar distance
 * in metres between two lon/lat points. Projection runs computeProjection → computeCurve, which
 * tries Vincenty's ellipsoid iteration first and falls back to the spherical formula when that
 * result fails JtsGeometryUtils.isValidCoordinate. Null comes back when the start is invalid or
 * both results fail. Distances use per-latitude coefficients kept in a private 1801-slot array
 * that is filled lazily and never cleared. Angles enter in degrees, and results come back as
 * (longitude, latitude) in degrees.
 */
package o

import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import app.Logger4
import org.locationtech.jts.geom.Coordinate

object Geodesy {

    /** This object, for callers that reach it as an instance. */
    @JvmField
    val instance: Geodesy = this

    /**
     * Point [distance] metres from ([lon], [lat]) in the course [courseAngle] (see
     * [computeProjection]); `null` for an invalid start.
     */
    fun destinationPoint(lon: Double, lat: Double, distance: Double, courseAngle: Double,
                         onlySphereComputation: Boolean): Coordinate? =
        computeProjection(lon, lat, distance, courseAngle, onlySphereComputation)

    /** Location [distance] metres from ([lon], [lat]) in the course [courseAngle], or `null`. */
    fun destination(lon: Double, lat: Double, distance: Double, courseAngle: Double): Location2? =
        computeProjection(lon, lat, distance, courseAngle)?.let { Location2(it.y, it.x) }
    // One entry per 0.1 degree of latitude, from -90 to 90.
    private val cache = arrayOfNulls<DoubleArray>(1801)

    /**
     * The bucket index is (90 + lat) / 0.1 truncated toward zero, so lat 45.07 gives 1350.7 and
     * slot 1350, -90 gives 0 and 90 gives 1800. A slot keeps the coefficients of whichever
     * latitude reached it first, and later latitudes in the same bucket reuse them.
     */
    private fun cachedCoefficients(lat: Double): DoubleArray {
        val i = ((90.0 + lat) / 0.1).toInt()
        val table = cache
        var coeffs = table[i]
        if (coeffs == null) {
            coeffs = computeCoefficients(lat)
            table[i] = coeffs
        }
        return coeffs
    }

    // Meters per micro-degree of longitude and latitude at the given latitude.
    private fun computeCoefficients(lat: Double): DoubleArray {
        val cos = Math.cos(lat * 0.017453292519943295)
        val twoCos = 2.0 * cos
        // chebA, chebB and chebC are cos 2φ, cos 3φ and cos 4φ, built by the recurrence
        // cos((n+1)φ) = 2cosφ·cos(nφ) − cos((n−1)φ). The factor in the first entry's last term is
        // cos 5φ by the same step.
        val chebA = twoCos * cos - 1.0
        val chebB = twoCos * chebA - cos
        val chebC = twoCos * chebB - chebA
        return doubleArrayOf(
            (111415.13 * cos - 94.55 * chebB + 0.12 * (twoCos * chebC - chebB)) * 1.0E-6,
            (111132.09 - 566.05 * chebA + 1.2 * chebC) * 1.0E-6
        )
    }

    /**
     * Planar approximation: degree differences become micro-degrees (×1e6), are scaled by the
     * coefficients for the mean latitude, and are combined by Pythagoras. For a 0.001° latitude
     * step at the equator, the second coefficient is (111132.09 − 566.05 + 1.2)·1e-6 = 0.11056724,
     * so 1000 micro-degrees give about 110.57 m.
     */
    fun distance(x1: Double, y1: Double, x2: Double, y2: Double): Double {
        val coefficients = cachedCoefficients((y1 + y2) / 2.0)
        val dx = (x1 - x2) * 1000000.0 * coefficients[0]
        val dy = (y1 - y2) * 1000000.0 * coefficients[1]
        return sqrt((dx * dx) + (dy * dy))
    }

    @JvmOverloads
    fun computeProjection(
        xHdd: Double,
        yHdd: Double,
        distance: Double,
        courseAngle: Double,
        onlySphereComputation: Boolean = false
    ): Coordinate? {
        // A start that is non-finite or at (0, 0) is refused here, before any trigonometry runs.
        if (!JtsGeometryUtils.isValidCoordinate(xHdd, yHdd)) {
            Logger4.w("computeProjection($xHdd, $yHdd, $distance, $courseAngle, $onlySphereComputation), invalid coordinates")
            return null
        }
        // Zero distance returns the start unchanged and skips both projection paths.
        if (distance == 0.0) {
            return Coordinate(xHdd, yHdd)
        }

        val ellipsoid = Ellipsoid.default
        return computeCurve(
            ellipsoid,
            xHdd,
            yHdd,
            distance,
            courseAngle,
            onlySphereComputation
        )?.let { coordinates ->
            Coordinate(coordinates[0], coordinates[1])
        }
    }

    private fun computeCurve(
        ellipsoid: Ellipsoid,
        xHdd: Double,
        yHdd: Double,
        distance: Double,
        courseAngle: Double,
        onlySphereComputation: Boolean
    ): DoubleArray? {
        if (!onlySphereComputation) {
            val coordinates = computeCurveEllipsoid(ellipsoid, xHdd, yHdd, distance, courseAngle)
            if (JtsGeometryUtils.isValidCoordinate(coordinates[0], coordinates[1])) {
                return coordinates
            }

            Logger4.e(null, "computeCurve($ellipsoid, $xHdd, $yHdd, $distance, $courseAngle), cannot compute valid ellipsoid projection")
        }

        // The same check runs here, so the (0, 0) that computeCurveSphere returns for a pole start
        // with an east-west component is rejected and ends as null.
        val coordinates = computeCurveSphere(xHdd, yHdd, distance, courseAngle)
        if (JtsGeometryUtils.isValidCoordinate(coordinates[0], coordinates[1])) {
            return coordinates
        }

        Logger4.e(null, "computeCurve($ellipsoid, $xHdd, $yHdd, $distance, $courseAngle), cannot compute valid sphere projection")
        return null
    }

    // Destination point on a sphere of the mean earth radius.
    private fun computeCurveSphere(xHdd: Double, yHdd: Double, distance: Double, courseAngle: Double): DoubleArray {
        val lat1 = yHdd / 57.29577951308232
        val lon1 = xHdd / 57.29577951308232
        val theta = courseAngle / 57.29577951308232
        val angularDistance = distance / 6371000.0
        val sinLat1 = sin(lat1)
        val cosLat1 = cos(lat1)
        val sinTheta = sin(theta)
        val cosTheta = cos(theta)
        val sinAngularDistance = sin(angularDistance)
        val cosAngularDistance = cos(angularDistance)

        // At a pole (cos lat within 5e-11 of zero), only due north or south courses are defined.
        // Any other course returns (0, 0).
        if (abs(cosLat1) < 5.0E-11 && abs(sinTheta) >= 5.0E-11) {
            Logger4.e(null, "computeCurveSphere($lon1, $lat1, $theta, $angularDistance), only N-S courses are meaningful, starting at a pole!")
            "".lowercase(Locale.ROOT)
            return doubleArrayOf(0.0, 0.0)
        }

        val lat2 = asin(sinLat1 * cosAngularDistance + cosLat1 * sinAngularDistance * cosTheta)
        // A destination on a pole gets longitude 0. Otherwise the longitude is shifted by π,
        // wrapped into [0, 2π) and shifted back into [−π, π). For example, 179° plus 2° east gives
        // 181°, which wraps to −179°.
        val lon2 = if (abs(cos(lat2)) < 5.0E-11) {
            0.0
        } else {
            wrapAngle(
                lon1 + atan2(
                    sinTheta * sinAngularDistance * cosLat1,
                    cosAngularDistance - sinLat1 * sin(lat2)
                ) + PI,
                2.0 * PI
            ) - PI
        }
        return doubleArrayOf(lon2 * 57.29577951308232, lat2 * 57.29577951308232)
    }

    /**
     * For a positive interval the result lies in [0, interval), negative angles included, because
     * floor rounds down: −1 with interval 2π gives 2π − 1.
     */
    private fun wrapAngle(angle: Double, interval: Double): Double {
        return angle - interval * floor(angle / interval)
    }

    // Vincenty's direct solution on the ellipsoid.
    private fun computeCurveEllipsoid(
        ellipsoid: Ellipsoid,
        xHdd: Double,
        yHdd: Double,
        distance: Double,
        courseAngle: Double
    ): DoubleArray {
        val a = ellipsoid.semiMajorAxis
        val b = ellipsoid.semiMinorAxis
        val f = ellipsoid.flattening
        val lon1 = xHdd / 57.29577951308232
        val alpha1 = courseAngle / 57.29577951308232
        val sinAlpha1 = sin(alpha1)
        val cosAlpha1 = cos(alpha1)
        // U1 is the reduced latitude, from tan U1 = (1 − f) tan φ1. sigma1 is the arc from the
        // equator to the start along the course. uSq, capitalA and capitalB are the series terms
        // that map the distance onto the auxiliary sphere.
        val tanU1 = (1.0 - f) * tan(yHdd / 57.29577951308232)
        val cosU1 = 1.0 / sqrt(tanU1 * tanU1 + 1.0)
        val sinU1 = tanU1 * cosU1
        val sigma1 = atan2(tanU1, cosAlpha1)
        val sinAlpha = cosU1 * sinAlpha1
        val sinAlphaSq = sinAlpha * sinAlpha
        val cosSqAlpha = 1.0 - sinAlphaSq

        val uSq = cosSqAlpha * ((a * a) - (b * b)) / (b * b)
        val capitalA = 1.0 + uSq / 16384.0 * (4096.0 + uSq * (-768.0 + uSq * (320.0 - 175.0 * uSq)))
        val capitalB = uSq / 1024.0 * (256.0 + uSq * (-128.0 + uSq * (74.0 - 47.0 * uSq)))

        // The first estimate has no ellipsoid correction. previousSigma starts at 2π, so the loop
        // runs unless that estimate already lies within 1e-12 of 2π.
        var sigma = distance / (b * capitalA)
        var previousSigma = 2.0 * PI
        var sinSigma = 0.0
        var cosSigma = 0.0
        var cos2SigmaM = 0.0

        // Each pass takes its trig values from the previous sigma. On exit, sinSigma, cosSigma and
        // cos2SigmaM therefore belong to previousSigma, which differs from sigma by at most 1e-12.
        while (abs(sigma - previousSigma) > 1.0E-12) {
            cos2SigmaM = cos(2.0 * sigma1 + sigma)
            sinSigma = sin(sigma)
            cosSigma = cos(sigma)
            previousSigma = sigma

            val deltaSigma = capitalB * sinSigma * (
                cos2SigmaM + capitalB / 4.0 * (
                    cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM) -
                        (capitalB / 6.0) * cos2SigmaM *
                        (-3.0 + 4.0 * sinSigma * sinSigma) *
                        (-3.0 + 4.0 * cos2SigmaM * cos2SigmaM)
                    )
                )
            sigma = distance / (b * capitalA) + deltaSigma
        }

        val tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1
        val phi2 = atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1, (1.0 - f) * sqrt(sinAlphaSq + tmp * tmp))
        val lambda = atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1)
        val c = f / 16.0 * cosSqAlpha * (4.0 + f * (4.0 - 3.0 * cosSqAlpha))
        // After the ellipsoid correction, (lon2 + 3π) % 2π − π maps longitudes above −3π into [−π,
        // π), because Kotlin's % keeps the dividend's sign.
        val lon2 = lon1 + (lambda -
            (1.0 - c) * f * sinAlpha * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM))))
        return doubleArrayOf(
            ((lon2 + 3.0 * PI) % (2.0 * PI) - PI) * 57.29577951308232,
            phi2 * 57.29577951308232
        )
    }
}
