/*
 * Draws a filled, outlined shape centered on a given point, with text over it when hasText holds
 * for that text. Subclasses supply the outline through buildPath, which updateRadius calls on a
 * rewound path, so updateRadius must run before draw shows any shape. The setters return the same
 * instance for chaining, and copyShape uses them to clone one of four supported shapes.
 */
package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import androidx.annotation.ColorInt
import icons.CircleShape
import icons.DiamondShape
import java.security.InvalidParameterException
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

abstract class StarDrawable {
    /**
     * Changed only through updateRadius, so it matches the radius the path was built with.
     */
    var radius = 0f
        private set
    private val fillPaint: Paint
    private val strokePaint: Paint
    private val textPaint: Paint
    /**
     * Starts as a copy of textPaint; setTextSize updates both so they keep the same size.
     */
    private val textPaintCopy: Paint
    private val path: Path
    private var text: String = ""
    private val textBounds = Rect()

    init {
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = StarDrawable.textSize
            textAlign = Paint.Align.CENTER
        }
        textPaintCopy = Paint(textPaint)
        path = Path()
        setStrokeWidth(ScreenSize.dpToPx(1.5f))
        TextStyles.applyTextStyle(textPaint, textPaintCopy, Color.BLACK, Color.WHITE)
    }

    fun setText(text: String) {
        this.text = text
    }

    fun copyShape(): StarDrawable {
        val star =  when (this) {
            is CircleShape -> CircleShape()
            is SquareShape -> SquareShape()
            is TriangleShape -> TriangleShape()
            is DiamondShape -> DiamondShape()
            else -> throw InvalidParameterException("Unsupported type of object: $this")
        }
        // Any subclass other than the four above throws before this point. The copy gets the
        // radius, which rebuilds its path, along with the fill color, stroke width, text size and
        // text.
        return star.updateRadius(radius)
            .setFillColor(fillPaint.color)
            .setStrokeWidth(strokePaint.strokeWidth)
            .setTextSize(textPaint.textSize)
            .also { it.text = text }
    }

    fun setFillColor(@ColorInt color: Int) = apply { fillPaint.color = color }

    fun setStrokeWidth(width: Float) = apply { strokePaint.strokeWidth = width }

    fun setTextSize(size: Float) = apply {
        textPaint.textSize = size
        textPaintCopy.textSize = size
    }

    fun updateRadius(radius: Float) = apply {
        this.radius = radius
        path.rewind()
        buildPath(path, radius)
    }

    abstract fun buildPath(path: Path, radius: Float)

    /** Appends the vertices of a regular polygon centered at the origin to [path]. */
    fun addPolygon(path: Path, sides: Int, radius: Float, offset: Float) {
        // Vertices are spaced 2π/sides apart, starting at offset. For sides 4, offset π/4 and
        // radius 10, they land near (7.07, 7.07), (-7.07, 7.07), (-7.07, -7.07) and (7.07, -7.07).
        val angle = (2f * PI) / sides
        for (i in 0 until sides) {
            var angleAbs = offset + i * angle
            var x = radius * cos(angleAbs)
            var y = radius * sin(angleAbs)
            path.lineTo(x.toFloat(), y.toFloat())
        }
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        canvas.save()
        // The path is built around the origin, so translating makes (x, y) the shape's center;
        // save and restore undo the translation.
        canvas.translate(x, y)
        canvas.drawPath(path, fillPaint)
        // The stroke is drawn after the fill so the outline stays on top.
        canvas.drawPath(path, strokePaint)
        if (text.hasText()) {
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            // The copy paint is drawn first and the main paint over it at the same spot. Centered
            // alignment places the text horizontally at x 0, and a baseline at half the bounds
            // height roughly centers it vertically; for example, text 10 pixels high gets a
            // baseline of 5.
            canvas.drawText(
                text,
                0f,
                textBounds.height() / 2f,
                textPaintCopy
            )
            canvas.drawText(
                text,
                0f,
                textBounds.height() / 2f,
                textPaint
            )
        }
        canvas.restore()
    }

    companion object {
        val textSize = ScreenSize.dpToPx(10f)
        fun circle(): StarDrawable = CircleShape()
        fun square(): StarDrawable = SquareShape()
        fun triangle(): StarDrawable = TriangleShape()
        fun diamond(): StarDrawable = DiamondShape()
    }
}
