package o

import android.graphics.Canvas
import android.graphics.Paint
import app.CameraCoordinateTransform

/**
 * Map item of the coordinates grid ([com.dradenia.locus.settings.dialogs.PrefMapGrid]): lines of
 * latitude and longitude across the visible map, their step chosen so that a few lines show.
 */
class GridItem : MapItemLayer() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0x80000000.toInt()
        strokeWidth = ScreenMetrics.dpToPx(1f)
    }

    override fun drawOverlay(canvas: Canvas, transformer: CameraCoordinateTransform) {
        val w = canvas.width.toDouble()
        val h = canvas.height.toDouble()
        if (w <= 0 || h <= 0) return
        val corners = listOf(transformer.locationAt(0.0, 0.0), transformer.locationAt(w, 0.0),
            transformer.locationAt(0.0, h), transformer.locationAt(w, h))
        val minLat = corners.minOf { it.latitude }.coerceAtLeast(-85.0)
        val maxLat = corners.maxOf { it.latitude }.coerceAtMost(85.0)
        val minLon = corners.minOf { it.longitude }.coerceAtLeast(-180.0)
        val maxLon = corners.maxOf { it.longitude }.coerceAtMost(180.0)
        val step = stepFor(maxOf(maxLat - minLat, maxLon - minLon))
        var lon = Math.floor(minLon / step) * step
        while (lon <= maxLon) {
            val a = transformer.geoToScreen(lon, minLat)
            val b = transformer.geoToScreen(lon, maxLat)
            canvas.drawLine(a.x, a.y, b.x, b.y, paint)
            lon += step
        }
        var lat = Math.floor(minLat / step) * step
        while (lat <= maxLat) {
            val a = transformer.geoToScreen(minLon, lat)
            val b = transformer.geoToScreen(maxLon, lat)
            canvas.drawLine(a.x, a.y, b.x, b.y, paint)
            lat += step
        }
    }

    companion object {

        private val STEPS = doubleArrayOf(0.0001, 0.0002, 0.0005, 0.001, 0.002, 0.005, 0.01, 0.02,
            0.05, 0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0, 15.0, 30.0)

        /** Step in degrees that divides [span] into at most ten parts. */
        fun stepFor(span: Double): Double = STEPS.firstOrNull { span / it <= 10 } ?: 45.0
    }
}
