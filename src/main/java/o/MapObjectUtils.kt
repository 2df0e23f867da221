package o

import android.graphics.Canvas

/** Drawing helpers of the map objects. */
object MapObjectUtils {

    /**
     * Writes [value] (a distance in metres, in the distance units) at the screen point [x], [y],
     * below it, [size] pixels high, on an outline, as the map's other texts.
     */
    fun drawLabel(state: MeasureState, canvas: Canvas, x: Double, y: Double, value: Double, size: Int) {
        val text = DisplayFormatter.distance().format(value, true)
        val fill = MapPaints.shared.fill()
        val stroke = MapPaints.shared.stroke()
        val textSize = `access$300`.read(size.toFloat()) * state.viewport().scale()
        fill.textSize = textSize
        stroke.textSize = textSize
        fill.textAlign = android.graphics.Paint.Align.CENTER
        stroke.textAlign = android.graphics.Paint.Align.CENTER
        val baseline = (y + textSize * 1.5f).toFloat()
        canvas.drawText(text, x.toFloat(), baseline, stroke)
        canvas.drawText(text, x.toFloat(), baseline, fill)
        // the shared paints go back to their own alignment
        fill.textAlign = android.graphics.Paint.Align.LEFT
        stroke.textAlign = android.graphics.Paint.Align.LEFT
    }
}
