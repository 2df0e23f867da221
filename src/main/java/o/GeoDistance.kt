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
}
