/*
 * Holds a stroke style and one reusable Paint that draws paths as outlines. applyTo must run after
 * updateStyle and before draw, because only applyTo copies width, color and dashes into the paint.
 */
package o

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path

class LineStroke(private var style: StrokeStyle) {
    /**
     * Flag 1 turns on anti-aliasing.
     */
    private val paint = Paint(1)

    fun updateStyle(style:StrokeStyle) {
        this.style = style
    }

    fun applyTo(zoom: RenderState.Scale) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = Dimens.toPixels(this.style.width, zoom)
        paint.color = this.style.color
        if (this.style.dashes.isNotEmpty()) {
            paint.pathEffect = DashPathEffect(this.style.dashes.map { Dimens.toPixels(it, zoom) }.toFloatArray(), 0.0f)
        } else {
            paint.pathEffect = null
        }
    }

    fun draw(canvas:Canvas, path: Path) {
        canvas.drawPath(path, paint)
    }
}
