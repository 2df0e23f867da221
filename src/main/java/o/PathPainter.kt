package o

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Map item of a circle: a marker of a place (a warning on a route, a circle sent by an add-on).
 */
class PathPainter(private val circle: Circle) : MapItemLayer() {

    /**
     * A circle around [center] with the radius [radius] in pixels, drawn in [color]; [filled]
     * circles are drawn as discs, the others as rings.
     */
    class Circle(val center: Location2, val radius: Float, val color: Int, val filled: Boolean) {
        /** The circle is drawn. */
        var isVisible = true
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun drawOverlay(canvas: Canvas, transformer: ViewportTransform) {
        if (!circle.isVisible) {
            return
        }
        val p = transformer.geoToScreen(circle.center)
        paint.color = circle.color
        paint.style = if (circle.filled) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = ScreenMetrics.dpToPx(2f)
        canvas.drawCircle(p.x, p.y, circle.radius, paint)
    }

    companion object {

        /** A circle to draw with a [PathPainter]. */
        @JvmStatic
        fun create(center: Location2, radius: Float, color: Int, filled: Boolean): Circle =
            Circle(center, radius, color, filled)
    }

    /** Item of a circle sent by another application (see [TrackSegmentBuilder]). */
    constructor(circle: TrackSegmentBuilder) : this(circle.toCircle())
}
