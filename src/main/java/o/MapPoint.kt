package o

/**
 * Point on the map (WGS84 degrees) as the geometry drawer ([GeometryDrawer]) collects it.
 */
data class MapPoint(
    val latitude: Double,
    val longitude: Double
)
