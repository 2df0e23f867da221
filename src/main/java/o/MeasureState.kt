package o

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * State of the map screen the map objects ([MapObject]) draw with in one frame: the map content,
 * the location it shows ([MapItemManagerState]), the map's center (the cross) the location is
 * measured to, and the camera's transform. The item manager makes
 * it anew in each prepare ([MapItemManager.measureState]); markers added in a frame go with it.
 */
class MeasureState(
    private val content: MapContent,
    private val state: MapItemManagerState,
    private val transform: ViewportTransform
) {

    /** Drawing mode of the map: a normal view, or a screenshot being drawn. */
    enum class Mode { NORMAL, SCREENSHOT_IN }

    /** A marker drawn over the map after the objects (a lens over a point of a route). */
    interface Marker {
        /** The marker draws a copy of the map ([draw] gets it). */
        fun needsBitmap(): Boolean

        fun draw(canvas: Canvas, bitmap: Bitmap?)
    }

    /** Markers added in this frame, in order. */
    val markers = ArrayList<Marker>()

    private val tracker = Tracker()

    fun mode(): Mode = when (content.mode) {
        MapContent.Mode.NORMAL -> Mode.NORMAL
    }

    /** The user works the map now: an animation or a move of the map runs. */
    fun interaction(): Interaction = Interaction()

    fun addMarker(marker: Marker) {
        markers.add(marker)
    }

    /** Size, rotation and drawing scale of the map's view. */
    fun viewport(): Viewport = Viewport()

    /** Map pixels to screen pixels (through the camera's rotation and tilt). */
    fun projection(): Projection = Projection()

    /** The location the map shows. */
    fun tracker(): Tracker = tracker

    /** The map's center (the cross): the other end of the line from the location. */
    fun lastPosition(): TrackPoint = TrackPoint(content.center())

    /** No location fix yet: nothing to measure from (the location stands at the map's center). */
    val isFirst: Boolean
        get() = !state.fromTracker

    /** The map follows the location: its center is the location, no line runs between them. */
    val isClosed: Boolean
        get() = !content.isCenterDetached()

    /**
     * Direction the location moves in (degrees); on the map ([onMap]) or on the screen, turned by
     * the map's rotation.
     */
    fun referenceAngle(onMap: Boolean): Float = onScreen(tracker.unit().position.bearing(), onMap)

    /**
     * Direction the device at [position] points to (its heading, degrees; 0 while no sensor
     * tells it); on the map ([onMap]) or on the screen.
     */
    fun angle(position: TrackPoint, onMap: Boolean): Float = onScreen(content.heading, onMap)

    /** What the map shows of the location. */
    fun display(): Display = Display()

    private fun onScreen(angle: Float, onMap: Boolean): Float = if (onMap) angle else angle - content.rotation

    inner class Interaction {
        fun isActive(): Boolean = content.isAnimating()
    }

    inner class Viewport {
        fun width(): Int = content.viewWidth

        fun height(): Int = content.viewHeight

        /** The view has no size (the map is not shown). */
        fun isEmpty(): Boolean = content.viewWidth <= 0 || content.viewHeight <= 0

        /** Diagonal of the view, in pixels. */
        fun size(): Int = Math.hypot(content.viewWidth.toDouble(), content.viewHeight.toDouble()).toInt()

        /** Rotation of the map, in degrees. */
        fun rotation(): Float = content.rotation

        /** Scale the map's objects are drawn at (line widths, texts). */
        fun scale(): Float = content.getScale()
    }

    inner class Projection {
        /** Screen pixel (x, y) of the map pixel [x], [y]. */
        fun toScreen(x: Float, y: Float): FloatArray =
            transform.mapPoint(Geometry2.FloatPoint(x, y)).let { floatArrayOf(it.x, it.y) }
    }

    /** The location the map shows: the tracker's fix, else the map's center. */
    inner class Tracker {
        fun unit(): LocationUnit = LocationUnit(
            state.fromTracker,
            TrackPoint(state.location),
            Geometry4.Point(state.point2.x, state.point2.y),
            Geometry4.Point(state.point.x, state.point.y))
    }

    /**
     * The location as the map draws it: [isEnabled] when the tracker has a fix, its [position],
     * its screen point ([pose]) and its map pixel ([center], where the objects draw through the
     * camera's transform).
     */
    class LocationUnit(
        val isEnabled: Boolean,
        val position: TrackPoint,
        val pose: Geometry4.Point,
        val center: Geometry4.Point
    )

    inner class Display {
        /** The heading of the device is shown (the view cone at the location). */
        fun showsAngle(): Boolean = PrefsRegistry.mapShowView.getValue()
    }

    /** The map content drawn (the map controller's state: its scale). */
    fun mapState(): MapState = content

    /** The gestures that move the map ([Measurement.isReady] once no drag is in progress). */
    fun moveState(): Measurement = content.getMover()

    /** An animation of the map runs. */
    fun isMoving(): Boolean = content.isAnimating()

    /** The map draws what it shows (its view is not frozen). */
    fun isDrawEnabled(): Boolean = !content.viewState().isFrozen()

    /** Scale the map's objects are drawn at ([Viewport.scale]), as the drawing helpers read it. */
    fun zoomScale(): ZoomScale = ZoomScale(content.getScale())

    /** A drawing scale: sizes given in points are multiplied by [value]. */
    class ZoomScale(val value: Float)
}
