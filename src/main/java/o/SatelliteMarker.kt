package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

/**
 * Marker of a satellite on a sky plot: a shape of its constellation (GPS a circle, GLONASS a
 * square, Galileo a diamond, BeiDou a triangle) with a text (its PRN) in the marker's colour.
 */
class SatelliteMarker private constructor(private val shape: Shape) {

    private enum class Shape { CIRCLE, SQUARE, DIAMOND, TRIANGLE }

    private var radius = 10f
    private var text = ""
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = 1.5f
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
    }

    fun setRadius(r: Float) {
        radius = r
        textPaint.textSize = r
    }

    fun setColor(color: Int) {
        fill.color = color
    }

    fun setText(text: String) {
        this.text = text
    }

    /** Draws the marker centred at ([x], [y]). */
    fun draw(canvas: Canvas, x: Float, y: Float) {
        when (shape) {
            Shape.CIRCLE -> {
                canvas.drawCircle(x, y, radius, fill)
                canvas.drawCircle(x, y, radius, outline)
            }
            Shape.SQUARE -> {
                canvas.drawRect(x - radius, y - radius, x + radius, y + radius, fill)
                canvas.drawRect(x - radius, y - radius, x + radius, y + radius, outline)
            }
            Shape.DIAMOND -> drawPath(canvas, Path().apply {
                moveTo(x, y - radius); lineTo(x + radius, y); lineTo(x, y + radius); lineTo(x - radius, y); close()
            })
            Shape.TRIANGLE -> drawPath(canvas, Path().apply {
                moveTo(x, y - radius); lineTo(x + radius, y + radius); lineTo(x - radius, y + radius); close()
            })
        }
        canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
    }

    private fun drawPath(canvas: Canvas, path: Path) {
        canvas.drawPath(path, fill)
        canvas.drawPath(path, outline)
    }

    companion object Factory {
        fun gps() = SatelliteMarker(Shape.CIRCLE)
        fun glonass() = SatelliteMarker(Shape.SQUARE)
        fun galileo() = SatelliteMarker(Shape.DIAMOND)
        fun beidou() = SatelliteMarker(Shape.TRIANGLE)
    }
}
