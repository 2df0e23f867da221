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

    companion object {
        /**
         * Factor by which the metres of a px must grow for the box [rect] (px of [content]'s view
         * now) to fit the view: 2 for a box twice the view's size; 0 while the view has no size.
         */
        fun scaleFor(content: MapContent, rect: RectD): Double {
            if (!content.isReady() || rect.isEmpty) {
                return 0.0
            }
            return maxOf(rect.width() / content.viewWidth, rect.height() / content.viewHeight)
        }
    }
}
