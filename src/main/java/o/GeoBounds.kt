package o

/**
 * Box of geographic coordinates (degrees): longitudes [minLon]..[maxLon], latitudes
 * [minLat]..[maxLat].
 */
data class GeoBounds(val minLon: Double, val minLat: Double, val maxLon: Double, val maxLat: Double) {

    /** The box as a closed polygon. */
    fun toGeometry(): Geometry = CoordinateConverter.DEFAULT.toContainer(arrayOf(Coordinate(minLon, minLat),
            Coordinate(maxLon, minLat), Coordinate(maxLon, maxLat), Coordinate(minLon, maxLat), Coordinate(minLon, minLat)))
}
