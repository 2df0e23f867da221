package o

import kotlin.math.abs
import kotlin.math.sin
import app.Logger4

object GeometryUtils3 {
    class IntersectionResult(
        val type: IntersectionType,
        val minX: Double,
        val minY: Double,
        val maxX: Double,
        val maxY: Double
    )

    enum class IntersectionType {
        LIES_OUTSIDE,
        INTERSECTION
    }

    /**
     * Rejects NaN, infinities and any point within 0.00001 of (0, 0) on both axes. The degree
     * range is checked only on request.
     */
    fun isValidCoordinate(x: Double, y: Double, onlyLatLongRange: Boolean = false): Boolean {
        if (!DoubleChecks.isFinite(x) || !DoubleChecks.isFinite(y)) return false
        if (abs(x) < 0.00001 && abs(y) < 0.00001) return false
        return !onlyLatLongRange || isInRange(x, y)
    }

    fun isValid(x: Double, y: Double): Boolean {
        return isValidCoordinate(x, y)
    }

    /**
     * Without tolerance the comparison is exact. With it, both axis gaps must be at most 0.00001
     * and the distance under 1 m. At the equator a longitude gap of 0.000008 (0.89 m) passes,
     * while 0.000009 (1.002 m) fails.
     */
    fun samePoint(
        x1: Double,
        y1: Double,
        x2: Double,
        y2: Double,
        tolerance: Boolean
    ): Boolean {
        return if (!tolerance) {
            y1 == y2 && x1 == x2
        } else if (abs(y1 - y2) > 0.00001 || abs(x1 - x2) > 0.00001) {
            false
        } else {
            Geodesy.distance(x1, y1, x2, y2) < 1.0
        }
    }

    fun createPoint(x: Double, y: Double): bHj {
        return GeometryFactory.createPoint(bGF(x, y))
    }

    /**
     * Uses the latitude-degree length everywhere, e.g. 1000 m becomes about 0.008993°.
     */
    fun bufferByMeters(geometry: bGT, distanceMeters: Double, simplify: Boolean): bGT {
        return bufferByAngle(geometry, metersToDegrees(distanceMeters), simplify)
    }

    /**
     * 100 gives a zero buffer and values below 100 give a negative one. For example, a 2° by 4°
     * envelope at 150 gives 1.5°. The average is rounded to Float precision before scaling.
     */
    fun bufferByPercent(geometry: bGT, percent: Double, simplify: Boolean): bGT? {
        if (percent <= 0.0) {
            Logger4.e(null, "bufferGeometryByPercent($geometry, $percent, $simplify), invalid percents value")
            return null
        }

        val envelope = geometry.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`()
        return if (envelope is bHq) {
            // Average of the envelope's width and height, scaled by the percent beyond 100.
            val bufferRange = ((envelope.RatingCompat()[2].write - envelope.RatingCompat()[0].write + (envelope.RatingCompat()[2].read - envelope.RatingCompat()[0].read)) / 2.0)
                .toFloat() * (percent - 100.0) / 100.0
            bufferByAngle(geometry, bufferRange, simplify)
        } else {
            Logger4.w("bufferGeometryByPercent($geometry, $percent, $simplify), unable to buffer current geometry")
            geometry
        }
    }

    fun bufferByAngle(geometry: bGT, angle: Double, simplify: Boolean): bGT {
        return when {
            // The same instance is returned, with an error logged, when this yields 0.
            geometry.`PlaybackStateCompat$CustomAction`() == 0 -> {
                Logger4.e(null, "bufferGeometryByAngle($geometry, $angle, $simplify), invalid geometry")
                geometry
            }

            geometry.`PlaybackStateCompat$CustomAction`() == 1 -> geometry.write(angle, 3, 1)
            simplify -> geometry.write(angle, 1, 2)
            else -> geometry.write(angle, 2, 1)
        }
    }

    /**
     * The longitude span grows with latitude, e.g. at 60° a degree is 55597.46 m, so 1000 m is
     * about 0.01799°. The latitude span is constant. An IllegalArgumentException yields null.
     */
    fun bufferLocation(xDegrees: Double, yDegrees: Double, distanceMeters: Double): bHq? {
        return try {
            val lonInterval = distanceMeters / metersPerDegreeLongitude(yDegrees)
            val latInterval = distanceMeters / metersPerDegreeLatitude(xDegrees)
            bLu().run {
                write(bGF(xDegrees, yDegrees))
                `MediaBrowserCompat$CustomActionResultReceiver`(lonInterval)
                IconCompatParcelizer(latInterval)
                write(4)
                `MediaBrowserCompat$CustomActionResultReceiver`()
            }
        } catch (e: IllegalArgumentException) {
            Logger4.e(e, "bufferLocation($xDegrees, $yDegrees, $distanceMeters)")
            null
        }
    }

    /**
     * Null input is false. When both calls return at most 6 the envelope test is skipped. A
     * missing envelope counts as a possible intersection.
     */
    private fun canIntersect(geometry: bGT?, other: bGT?): Boolean {
        if (geometry == null || other == null) {
            Logger4.e(null, "testGeometriesBeforeIntersection($geometry, $other), invalid arguments")
            return false
        }
        if (geometry.`PlaybackStateCompat$CustomAction`() <= 6 && other.`PlaybackStateCompat$CustomAction`() <= 6) return true

        val envelope = geometry.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`()
        val otherEnvelope = other.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`()
        return envelope == null || otherEnvelope == null || envelope.MediaMetadataCompat(otherEnvelope)
    }

    fun checkIntersection(geometry: bGT?, other: bGT?): Boolean {
        if (!canIntersect(geometry, other)) return false

        return when {
            // Operands are arranged so bGH always wraps the bHq. Results 0 and 1 count as a hit.
            geometry is bHj && other is bHq -> when (bGH(
                other
            ).read(geometry.`MediaSessionCompat$Token`())) {
                0, 1 -> true
                else -> false
            }

            geometry is bHq && other is bHj -> when (bGH(geometry).read(other.`MediaSessionCompat$Token`())) {
                0, 1 -> true
                else -> false
            }

            else -> geometry!!.MediaMetadataCompat(other)
        }
    }

    fun intersect(geometry: bGT?, other: bGT?): bGT? {
        return if (canIntersect(geometry, other)) {
            geometry!!.`MediaBrowserCompat$SearchResultReceiver`(other)
        } else {
            null
        }
    }

    /**
     * The line runs diagonally from (xMin, yMin) to (xMax, yMax). The cast throws
     * ClassCastException when the intersection is not a bHf.
     */
    fun intersectWithContainer(
        xMin: Double,
        yMin: Double,
        xMax: Double,
        yMax: Double,
        container: bHq
    ): IntersectionResult {
        val line = bGZ().`MediaBrowserCompat$CustomActionResultReceiver`(
            arrayOf(
                bGF(xMin, yMin),
                bGF(xMax, yMax)
            )
        )
        val intersection = line.`MediaBrowserCompat$SearchResultReceiver`(container)

        return if (intersection.addOnConfigurationChangedListener()) {
            IntersectionResult(IntersectionType.LIES_OUTSIDE, 0.0, 0.0, 0.0, 0.0)
        } else {
            intersection as bHf
            val bounds = intersection.RatingCompat()
            IntersectionResult(IntersectionType.INTERSECTION, bounds[0].write, bounds[0].read, bounds[1].write, bounds[1].read)
        }
    }

    fun closestPoint(geometry: bGT?, other: bGT?): bGF? {
        if (geometry == null || other == null) {
            Logger4.e(null, "testNearest($geometry, $other), invalid parameters")
            return null
        }

        // Null or empty results give null. Otherwise the first coordinate is taken.
        val nearest = bJU.RemoteActionCompatParcelizer(geometry, other)
        return nearest?.takeIf { it.isNotEmpty() }?.get(0)
    }

    fun nearest(geometry: bGT?, other: bGT): bGF? {
        return when (geometry) {
            is bHq -> closestPoint(geometry.getActivityResultRegistry(), other)
            is bHm -> {
                // Recurses into each part and keeps the closest candidate, with the first winning
                // ties. Null when no part yields one.
                val numberOfGeometries = geometry.PlaybackStateCompat()
                var minDistance = Double.MAX_VALUE
                var nearestCoordinate: bGF? = null

                var index = 0
                while (index < numberOfGeometries) {
                    val candidate = nearest(geometry.`MediaBrowserCompat$CustomActionResultReceiver`(index), other)
                    if (candidate != null) {
                        val distanceValue = Geodesy.distance(
                            other.`MediaSessionCompat$Token`().write,
                            other.`MediaSessionCompat$Token`().read,
                            candidate.write,
                            candidate.read
                        )
                        if (distanceValue < minDistance) {
                            minDistance = distanceValue
                            nearestCoordinate = candidate
                        }
                    }
                    index++
                }
                nearestCoordinate
            }

            else -> closestPoint(geometry, other)
        }
    }

    fun circlePoints(
        center: bGF,
        radius: Double,
        maxCoordinates: Int = 2500,
        closeCircle: Boolean = true
    ): Array<bGF> {
        // One point per meter of radius, at least 100 and at most maxCoordinates, e.g. 1000 m
        // gives 1000 points 0.36° apart and 5000 m gives 2500.
        val numberOfPoints = minOf(if (radius > 100.0) radius.toInt() else 100, maxCoordinates)
        val originX = center.write
        val originY = center.read
        val angleStep = 360.0 / numberOfPoints
        val points = mutableListOf<bGF>()

        for (index in 0 until numberOfPoints) {
            // Failed projections are skipped, so fewer points can result.
            Geodesy.computeProjection(originX, originY, radius, index * angleStep)?.let { points.add(it) }
        }

        if (closeCircle) {
            // Throws NoSuchElementException when no projection succeeded.
            points.add(points.last().`MediaBrowserCompat$CustomActionResultReceiver`())
        }

        return points.toTypedArray()
    }

    fun readGeometry(reader: RandomAccessReader): bGT? {
        return try {
            // Format is an Int length followed by that many WKB bytes, as written by
            // writeGeometry. Any exception yields null.
            val dataLength = reader.readInt()
            val wkb = reader.readBytes(dataLength)
            readWkb(wkb)
        } catch (e: Exception) {
            Logger4.e(e, "readGeometry($reader)")
            null
        }
    }

    fun writeGeometry(geometry: bGT, writer: ByteArrayWriter) {
        val wkb = toWkb(geometry)
        writer.writeInt(wkb.size)
        writer.writeBytes(wkb)
    }

    fun readWkb(wkb: ByteArray?): bGT? {
        return try {
            GeometryReader().read(wkb)
        } catch (e: Exception) {
            Logger4.e(e, "readGeometryWKB($wkb)")
            null
        }
    }

    /**
     * Output has 2 dimensions unless stated otherwise.
     */
    fun toWkb(geometry: bGT, dimension: Int = 2): ByteArray {
        return WkbWriter(dimension).write(geometry)
    }

    fun writeWkb(geometry: bGT): ByteArray {
        return toWkb(geometry)
    }

    fun readWkt(wkt: String): bGT? {
        return try {
            bIZ().write(wkt)
        } catch (e: Exception) {
            Logger4.e(e, "readGeometryWKT($wkt)")
            null
        }
    }

    fun toWkt(geometry: bGT, dimension: Int = 2): String {
        return bJa(dimension).RemoteActionCompatParcelizer(geometry)
    }

    fun writeWkt(geometry: bGT): String {
        return toWkt(geometry)
    }

    /**
     * Bounds are inclusive. NaN passes because every comparison with it is false.
     */
    fun isInRange(x: Double, y: Double): Boolean {
        return !(x < -180.0 || x > 180.0 || y > 90.0 || y < -90.0)
    }

    fun metersPerDegreeLongitude(y: Double): Double {
        // sin(90 − y) equals cos y, and 2π·6371 km / 360 gives 111194.93 m at the equator. The
        // result turns negative for |y| > 90.
        return sin((90.0 - y) / 57.29577951308232) * 6371.0 * 6.283185307179586 * 1000.0 / 360.0
    }

    fun metersPerDegreeLatitude(x: Double): Double {
        // The argument is ignored. This spherical value differs from Geodesy's latitude
        // coefficient of 110567.24 m at the equator.
        return 111194.92664455873
    }

    fun metersToDegrees(meters: Double): Double {
        return meters / metersPerDegreeLatitude(0.0)
    }
}
