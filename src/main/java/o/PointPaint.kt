package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Paint of one point of a map selection: a filled circle of [size] radius in [color] with a white
 * outline of [strokeWidth], and an optional [text] label (its number) of [textSize] in its centre.
 * SelectionPointRenderer names it PaintHolder (o/PaintHolder.java is an unrelated alpha/mode holder).
 */
class PointPaint private constructor(private val kind: Kind) {

    /** Kind of point: plain circle, numbered circle, or the selected (first) numbered circle. */
    enum class Kind { PLAIN, NUMBERED, SELECTED }

    var color: Int = Color.BLACK
    var size: Float = 0f
    var strokeWidth: Float = 0f
    var textSize: Float = 0f
    var text: String = ""

    /** A copy with the same kind and values, to change without touching the shared paint. */
    fun copy(): PointPaint = PointPaint(kind).also {
        it.color = color
        it.size = size
        it.strokeWidth = strokeWidth
        it.textSize = textSize
        it.text = text
    }

    /** Draws the point centred at [x], [y]. */
    fun drawOn(canvas: Canvas, x: Float, y: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawCircle(x, y, size, paint)
        if (strokeWidth > 0f) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = if (kind == Kind.SELECTED) strokeWidth * 2f else strokeWidth
            paint.color = Color.WHITE
            canvas.drawCircle(x, y, size, paint)
        }
        if (kind != Kind.PLAIN && text.isNotEmpty()) {
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            paint.textSize = textSize
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2f, paint)
        }
    }

    /** Creates the kinds of point paints. */
    object Factory {
        fun plain(): PointPaint = PointPaint(Kind.PLAIN)
        fun numbered(): PointPaint = PointPaint(Kind.NUMBERED)
        fun selected(): PointPaint = PointPaint(Kind.SELECTED)
    }
}
