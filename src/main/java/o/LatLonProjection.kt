package o

import org.proj4.Projections

/**
 * Geographic projection ("latlong" or "longlat" definition). Coordinates are kept in degrees
 * outside and handed to the native transformation in radians.
 */
class LatLonProjection(def: String) : Projections() {

    init {
        definition = def
    }

    /**
     * Radians from the transformation back to degrees.
     */
    override fun projectForward(data: ProjectionData) {
        toDegrees(data.x, data.y)
    }

    /**
     * Degrees to radians, as the transformation expects them.
     */
    override fun projectInverse(data: ProjectionData) {
        toRadians(data.x, data.y)
    }
}
