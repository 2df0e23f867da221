package o

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log2

/**
 * Moves the center of a map content, as the map controller asks when it shows a map.
 */
class MapCenterController(private val content: MapContent) {

    /** Centers the map on [location]; the map is drawn again. */
    fun centerTo(location: Location2) {
        content.setCenter(location)
    }

    /**
     * Centers the map on the box [bounds] (degrees: left/right longitudes, top/bottom latitudes)
     * and, once the view has a size, zooms to the highest level at which the box fits the view
     * with [paddingDp] around it.
     */
    fun fitBounds(bounds: BoundsHolder, paddingDp: Float) {
        val task = CameraMoveTask(Location2((bounds.top + bounds.bottom) / 2.0, (bounds.left + bounds.right) / 2.0))
        val padding = 2.0 * paddingDp * AppContext.get().resources.displayMetrics.density
        val width = content.viewWidth - padding
        val height = content.viewHeight - padding
        if (width > 0 && height > 0) {
            // size of the box in px at the content's zoom; each level up doubles it
            val projection = content.getProjection()
            val a = projection.project(Location2(bounds.top, bounds.left))
            val b = projection.project(Location2(bounds.bottom, bounds.right))
            val boxWidth = abs(a.x - b.x).toDouble()
            val boxHeight = abs(a.y - b.y).toDouble()
            if (boxWidth > 0 && boxHeight > 0) {
                val levels = floor(log2(minOf(width / boxWidth, height / boxHeight))).toInt()
                task.zoom = ZoomValue.ofLevel(content.zoom + levels)
            }
        }
        content.runTask(task)
    }

    /** Centers the map on [location] at once; [action] as in [setCenter]. */
    fun moveTo(location: Location2, action: Measurement.CenteringMode) {
        setCenter(location, true, action, true)
    }

    /**
     * Centers the map on [location]; [last] is the last step of a move, [action] stops or starts
     * following the current location once the map has moved, [redraw] draws the map again.
     */
    fun setCenter(location: Location2, last: Boolean, action: Measurement.CenteringMode, redraw: Boolean) {
        val moved = location.lat != content.getCenter().lat || location.lon != content.getCenter().lon
        content.setCenter(location)
        if (moved && action != Measurement.CenteringMode.NO_ACTION) {
            MapTaskState.centering.setEnabled(action == Measurement.CenteringMode.START_CENTERING)
        }
        if (redraw) {
            content.redraw()
        }
    }

    /** Ends a move of the map's gestures (a fling) before the map is moved by other means. */
    fun stop() {
        content.getMover().finishZoom()
    }

    /** Zooms to the camera scale [scale] (see [ZoomValue]); the map shows whole levels. */
    fun setZoom(scale: Double) {
        content.zoom = ZoomValue(scale).level
    }

    /** Zooms by [factor] of the camera scale (2 is one level in); [pending] while a move goes on. */
    fun zoomTo(factor: Double, pending: Boolean) {
        setZoom(content.scale().resolution() * factor)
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
