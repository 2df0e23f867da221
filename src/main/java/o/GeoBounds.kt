package o

/**
 * Box of geographic coordinates (degrees): longitudes [minLon]..[maxLon], latitudes
 * [minLat]..[maxLat].
 */
data class GeoBounds(val minLon: Double, val minLat: Double, val maxLon: Double, val maxLat: Double)
