package o

/**
 * Moves the center of a map content, as the map controller asks when it shows a map.
 */
class MapCenterController(private val content: MapContent) {

    /** Centers the map on [location]; the map is drawn again. */
    fun centerTo(location: Location2) {
        content.setCenter(location)
    }

    /** Metres on the ground of one px of the view at the map's center. */
    val metersPerPixel: Float
        get() = content.getProjection().metersPerPixel().toFloat()
}
