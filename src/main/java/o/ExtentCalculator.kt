/*
 * Estimates how many projected units one unit of PointUtils.distance covers along x and along y at
 * the map center, caching both. Each getter computes both values together through computeScales,
 * and reset clears them so the next call uses the current center and projection.
 */
package o

import kotlin.math.abs

class ExtentCalculator(private val mapContent: MapContent) {

    /**
     * NEGATIVE_INFINITY marks a value not yet computed.
     */
    private var yScaleCache : Float = Float.NEGATIVE_INFINITY
    private var xScaleCache : Float = Float.NEGATIVE_INFINITY

    fun getXScale() : Float {
        if (xScaleCache > 0F) return xScaleCache
        computeScales()
        return xScaleCache
    }

    fun getYScale() : Float {
        if (yScaleCache > 0F) return yScaleCache
        computeScales()
        return yScaleCache
    }

    fun averageScale() : Float {
        getYScale()
        getXScale()
        return (yScaleCache + xScaleCache) / 2F
    }

    fun reset() {
        yScaleCache = Float.NEGATIVE_INFINITY
        xScaleCache = Float.NEGATIVE_INFINITY
    }

    private fun computeScales() {
        // Only the sentinel is checked, so a computed scale of zero stays cached until reset.
        if (yScaleCache != Float.NEGATIVE_INFINITY) return
        val scales = scalesAt(mapContent.getCenter())
        xScaleCache = scales[0]
        yScaleCache = scales[1]
    }

    private fun scalesAt(location : Location2) : FloatArray {
        val distanceLon = Location2(location)
        val distanceLat = Location2(location)

        // step towards the equator when close to the pole
        var distanceLocation = 0.01
        // Example: latitude 89.995 plus 0.01 reaches 90, so the step becomes -0.01 and the probe
        // lies at 89.985; longitude moves by the same step.
        if (location.latitude + 0.01 >= 90.0) {
            distanceLocation = -0.01
        }
        distanceLat.latitude = location.latitude + distanceLocation
        distanceLon.longitude = location.longitude + distanceLocation

        val center = mapContent.getProjection().project(location)
        val vy = mapContent.getProjection().project(distanceLat)
        val vx = mapContent.getProjection().project(distanceLon)

        return floatArrayOf(
                abs(((center.x - vx.x) / PointUtils.distance(location, distanceLon)).toFloat()),
                abs(((center.y - vy.y) / PointUtils.distance(location, distanceLat)).toFloat())
        )
    }
}
