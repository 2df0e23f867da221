package o

import android.graphics.PointF

/**
 * The map a map object ([MapObject.mapContext]) draws on, as the scale circles read it: the point
 * they center on, the map's scale in pixels per meter and the screen's size and rotation.
 */
class MapDrawContext(private val content: MapContent, private val state: MeasureState) {

    /** The map's view; null before the map is first drawn. */
    fun mapView(): MapContent? = MapItemLayer.mapContent

    /** What the map draws around: the location it shows. */
    fun renderer(): Renderer = Renderer()

    /** Scale of the map in its view. */
    val viewport: Viewport = Viewport()

    /** The screen the map is drawn on. */
    fun screen(): Screen = Screen()

    inner class Renderer {
        fun centerInfo(): CenterInfo = CenterInfo(state.tracker().unit().pose)
    }

    /** The point the map draws around, on the screen. */
    class CenterInfo(private val pose: Geometry4.Point) {
        fun point(): PointF = PointF(pose.x.toFloat(), pose.y.toFloat())
    }

    inner class Viewport {
        /** Screen pixels of one meter on the map now. */
        fun scale(): Double = content.getProjection().pixelsPerMeter().toDouble()

        /** The map's view has no size (it is not shown). */
        val isHidden: Boolean
            get() = content.viewWidth <= 0 || content.viewHeight <= 0
    }

    inner class Screen {
        /** Largest radius a circle around a point of the screen needs to reach every corner: the screen's diagonal. */
        fun maxRadius(): Float = Math.hypot(content.viewWidth.toDouble(), content.viewHeight.toDouble()).toFloat()

        /** Rotation of the map, in degrees. */
        fun rotation(): Float = content.rotation
    }
}
