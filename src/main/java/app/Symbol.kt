package app

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import o.LineSymbolizer
import o.MarkShape
import o.PointSymbolizer
import o.PolygonSymbolizer
import o.Stroke
import o.Symbolizer
import kotlin.math.cos
import kotlin.math.sin

/**
 * Paints the symbolizers of a layer style, for example into the preview icon of a layer. Sizes
 * are taken as pixels.
 */
class Symbol {

    private var symbolizers: List<Symbolizer> = listOf()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /**
     * Set the symbolizers to paint.
     */
    fun setSymbolizers(symbolizers: List<Symbolizer>) {
        this.symbolizers = symbolizers
    }

    /**
     * Paint the path with every line symbolizer, in their order.
     */
    fun drawLine(canvas: Canvas, path: Path) {
        for (item in symbolizers.filterIsInstance<LineSymbolizer>()) {
            canvas.drawPath(path, setupStroke(item.stroke))
        }
    }

    /**
     * Fill the path and draw its outline with every polygon symbolizer, in their order.
     */
    fun drawArea(canvas: Canvas, path: Path) {
        for (item in symbolizers.filterIsInstance<PolygonSymbolizer>()) {
            fillPaint.color = item.fill.toColor()
            canvas.drawPath(path, fillPaint)
            canvas.drawPath(path, setupStroke(item.stroke))
        }
    }

    /**
     * Paint the mark of every point symbolizer centred on the given point.
     */
    fun drawPoint(canvas: Canvas, x: Float, y: Float) {
        for (item in symbolizers.filterIsInstance<PointSymbolizer>()) {
            val mark = item.graphic.mark
            val path = markPath(mark.wellKnownName, x, y, item.graphic.size / 2f)
            fillPaint.color = mark.fill.toColor()
            canvas.drawPath(path, fillPaint)
            canvas.drawPath(path, setupStroke(mark.stroke))
        }
    }

    private fun setupStroke(stroke: Stroke): Paint {
        strokePaint.color = stroke.color
        strokePaint.strokeWidth = stroke.strokeWidth
        val dashes = stroke.dashArray
        // a dash effect needs an even number of at least two intervals
        strokePaint.pathEffect = if (dashes.size >= 2 && dashes.size % 2 == 0) {
            DashPathEffect(dashes, 0f)
        } else {
            null
        }
        return strokePaint
    }

    /**
     * Outline of the mark shape with the given half-size around the centre.
     */
    private fun markPath(shape: MarkShape, x: Float, y: Float, r: Float): Path {
        val path = Path()
        when (shape) {
            MarkShape.CIRCLE -> path.addCircle(x, y, r, Path.Direction.CW)
            MarkShape.SQUARE -> path.addRect(x - r, y - r, x + r, y + r, Path.Direction.CW)
            MarkShape.TRIANGLE -> polygon(path, x, y, r, 3, 0f)
            MarkShape.STAR -> star(path, x, y, r)
            MarkShape.CROSS -> {
                val t = r / 3f
                path.addRect(x - t, y - r, x + t, y + r, Path.Direction.CW)
                path.addRect(x - r, y - t, x + r, y + t, Path.Direction.CW)
            }
            MarkShape.X -> {
                val t = r / 3f
                path.addRect(x - t, y - r, x + t, y + r, Path.Direction.CW)
                path.addRect(x - r, y - t, x + r, y + t, Path.Direction.CW)
                val m = android.graphics.Matrix()
                m.setRotate(45f, x, y)
                path.transform(m)
            }
        }
        return path
    }

    private fun polygon(path: Path, x: Float, y: Float, r: Float, corners: Int, offset: Float) {
        for (i in 0 until corners) {
            val a = Math.toRadians((offset - 90.0) + i * 360.0 / corners)
            val px = x + (r * cos(a)).toFloat()
            val py = y + (r * sin(a)).toFloat()
            if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
        }
        path.close()
    }

    private fun star(path: Path, x: Float, y: Float, r: Float) {
        for (i in 0 until 10) {
            val radius = if (i % 2 == 0) r else r * 0.4f
            val a = Math.toRadians(-90.0 + i * 36.0)
            val px = x + (radius * cos(a)).toFloat()
            val py = y + (radius * sin(a)).toFloat()
            if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
        }
        path.close()
    }
}
