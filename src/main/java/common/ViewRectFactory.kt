package common

import o.GeocoderManager
import o.Geometry
import o.ProfileRecord

/**
 * Address of the place a geometry stands at.
 */
object ViewRectFactory {

    /**
     * Address found offline for the first point of [geometry] (x the longitude, y the latitude),
     * `null` if the geometry has no point or no address is found.
     */
    fun create(geometry: Geometry): ProfileRecord? {
        val point = geometry.coordinates().firstOrNull() ?: return null
        return GeocoderManager.getAddressFirst(point.y, point.x)
    }
}
