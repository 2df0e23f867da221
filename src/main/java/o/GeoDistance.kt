package o

import android.location.Location

/**
 * Distance in metres and initial bearing in degrees from [from] to other locations, on the WGS84
 * ellipsoid.
 */
class GeoDistance(private val from: Location2) {

    private fun compute(to: Location2): FloatArray {
        val results = FloatArray(2)
        Location.distanceBetween(from.lat, from.lon, to.lat, to.lon, results)
        return results
    }

    fun distance(to: Location2): Float = compute(to)[0]

    fun bearing(to: Location2): Float = compute(to)[1]

    /** Distance and bearing between coordinates given as numbers. */
    class Calculator {

        /** Puts the distance in metres into out[0] and the initial bearing in degrees into out[1]. */
        fun computeBearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double, out: DoubleArray) {
            val results = FloatArray(2)
            Location.distanceBetween(lat1, lon1, lat2, lon2, results)
            out[0] = results[0].toDouble()
            out[1] = results[1].toDouble()
        }
    }

    companion object {
        @JvmField
        val calculator = Calculator()
    }
}
