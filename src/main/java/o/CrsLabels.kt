package o

/**
 * UTM zones and the grids of their points ([GridProjection]).
 */
object CrsLabels {

    /** Central meridian (degrees) of the UTM [zone]. */
    fun labelFor(zone: Int): Double = zone * 6.0 - 183.0

    /**
     * Put [point] into [grid]: its `lat` holds the longitude and its `lon` the latitude (degrees),
     * and they become the easting and the northing (m).
     */
    fun applyTo(grid: GridProjection.Grid, point: Location2) {
        val projected = GridProjection.toGrid(point.lon, point.lat, grid)
        point.lat = projected[0]
        point.lon = projected[1]
    }
}
