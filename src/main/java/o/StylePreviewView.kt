package o

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Sample of a style: the polygon symbolizers of [setStyle] drawn as a filled, outlined shape, or
 * for points its point symbolizers' marks, for lines its line symbolizers along a zigzag.
 */
class StylePreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var geomType: Geometry.Type = Geometry.Type.POLYGON
    private var style: RuleSet? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setGeomType(type: Geometry.Type) {
        geomType = type
    }

    fun setStyle(style: RuleSet?) {
        this.style = style
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val symbolizers = when (val s = style) {
            is RuleSet.Basic -> s.symbolizers
            is RuleSet.Rules -> s.rules.firstOrNull()?.symbolizers.orEmpty()
            null -> emptyList()
        }
        if (geomType.single() == Geometry.Type.POINT) {
            symbolizers.filterIsInstance<PointSymbolizer>().forEach { drawPoint(canvas, it) }
            return
        }
        if (geomType.single() == Geometry.Type.LINESTRING) {
            // the outline (a later line symbolizer) under the line
            symbolizers.filterIsInstance<LineSymbolizer>().asReversed().forEach { drawLine(canvas, it.stroke) }
            return
        }
        if (geomType.single() != Geometry.Type.POLYGON) return
        val w = width.toFloat()
        val h = height.toFloat()
        val path = Path().apply {
            moveTo(w * 0.2f, h * 0.8f)
            lineTo(w * 0.35f, h * 0.2f)
            lineTo(w * 0.8f, h * 0.3f)
            lineTo(w * 0.7f, h * 0.85f)
            close()
        }
        for (p in symbolizers.filterIsInstance<PolygonSymbolizer>()) {
            paint.pathEffect = null
            paint.style = Paint.Style.FILL
            paint.color = p.fill.toColor()
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.STROKE
            paint.color = p.stroke.color
            paint.strokeWidth = p.stroke.strokeWidth * resources.displayMetrics.density
            val dash = p.stroke.dashArray
            if (dash.size >= 2) {
                paint.pathEffect = DashPathEffect(FloatArray(dash.size) { dash[it] * paint.strokeWidth }, 0f)
            }
            canvas.drawPath(path, paint)
        }
    }

    /** A zigzag across the view drawn with [stroke]. */
    private fun drawLine(canvas: Canvas, stroke: Stroke) {
        val w = width.toFloat()
        val h = height.toFloat()
        val path = Path().apply {
            moveTo(w * 0.1f, h * 0.7f)
            lineTo(w * 0.4f, h * 0.3f)
            lineTo(w * 0.6f, h * 0.7f)
            lineTo(w * 0.9f, h * 0.3f)
        }
        paint.style = Paint.Style.STROKE
        paint.color = stroke.color
        paint.strokeWidth = stroke.strokeWidth * resources.displayMetrics.density
        val dash = stroke.dashArray
        paint.pathEffect = if (dash.size >= 2) DashPathEffect(FloatArray(dash.size) { dash[it] * paint.strokeWidth }, 0f) else null
        canvas.drawPath(path, paint)
    }

    /** The mark of [p] at its size, in the middle of the view. */
    private fun drawPoint(canvas: Canvas, p: PointSymbolizer) {
        val density = resources.displayMetrics.density
        val r = p.graphic.size * density / 2f
        val cx = width / 2f
        val cy = height / 2f
        val mark = p.graphic.mark
        val path = Path()
        when (mark.wellKnownName) {
            MarkShape.CIRCLE -> path.addCircle(cx, cy, r, Path.Direction.CW)
            MarkShape.SQUARE -> path.addRect(cx - r, cy - r, cx + r, cy + r, Path.Direction.CW)
            MarkShape.TRIANGLE -> {
                path.moveTo(cx, cy - r); path.lineTo(cx + r, cy + r); path.lineTo(cx - r, cy + r); path.close()
            }
            MarkShape.STAR -> {
                for (i in 0 until 10) {
                    val a = Math.PI * (i / 5.0 - 0.5)
                    val d = if (i % 2 == 0) r else r / 2.5f
                    val x = cx + d * Math.cos(a).toFloat()
                    val y = cy + d * Math.sin(a).toFloat()
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                path.close()
            }
            MarkShape.CROSS -> {
                path.moveTo(cx, cy - r); path.lineTo(cx, cy + r); path.moveTo(cx - r, cy); path.lineTo(cx + r, cy)
            }
            MarkShape.X -> {
                path.moveTo(cx - r, cy - r); path.lineTo(cx + r, cy + r); path.moveTo(cx + r, cy - r); path.lineTo(cx - r, cy + r)
            }
        }
        paint.pathEffect = null
        paint.style = Paint.Style.FILL
        paint.color = mark.fill.toColor()
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.STROKE
        paint.color = mark.stroke.color
        paint.strokeWidth = mark.stroke.strokeWidth * density
        canvas.drawPath(path, paint)
    }
}
