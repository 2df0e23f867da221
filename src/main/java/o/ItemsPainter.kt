package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

/**
 * Map item of an area (such as the part of the world a map covers): the outline of each part
 * of [geometry] (x the longitude, y the latitude), with its rings closed.
 */
class ItemsPainter(private val geometry: Geometry) : MapItemLayer() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.RED
        strokeWidth = ScreenMetrics.dpToPx(2f)
    }

    private val path = Path()

    override fun drawOverlay(canvas: Canvas, transformer: ViewportTransform) {
        path.rewind()
        for (i in 0 until geometry.numGeometries) {
            var ringStart: Coordinate? = null
            for (c in geometry.getGeometryN(i).coordinates()) {
                val p = transformer.geoToScreen(c.x, c.y)
                val start = ringStart
                if (start == null) {
                    path.moveTo(p.x, p.y)
                    ringStart = c
                } else {
                    path.lineTo(p.x, p.y)
                    // a ring ends where it started; the next point starts the next ring
                    if (c.equals2D(start)) {
                        path.close()
                        ringStart = null
                    }
                }
            }
        }
        canvas.drawPath(path, paint)
    }
}
