package o

import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/**
 * Factory object for creating Paint instances used for drawing.
 */
object PaintFactory {

    /** [text] in [style] (a Typeface style) and [color]. */
    fun styled(text: CharSequence, style: Int, color: Int): CharSequence =
        android.text.SpannableString(text).apply {
            setSpan(android.text.style.StyleSpan(style), 0, length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(android.text.style.ForegroundColorSpan(color), 0, length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

    /** [text] in [color]. */
    fun colored(text: CharSequence, color: Int): CharSequence =
        styled(text, android.graphics.Typeface.NORMAL, color)

    /** [text] highlighted: bold in the accent colour. */
    fun highlighted(text: CharSequence): CharSequence =
        styled(text, android.graphics.Typeface.BOLD, ColorPalette.accentColor())

    /**
     * Factory method for basic Paint object.
     * @param strokeWidth width of the stroke
     * @param color color of the stroke
     */
    fun createPaint(strokeWidth: Float, color: Int) = Paint().apply {
        // Shared stroke settings go first; color and blend mode are then set per paint.
        applyStrokeDefaults(this, strokeWidth)

        // set color
        this.color = color
        // set blending mode
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }

    /**
     * Factory method for clear Paint object.
     * @param strokeWidth width of the stroke
     */
    fun createClearPaint(strokeWidth: Float) = Paint().apply {
        applyStrokeDefaults(this, strokeWidth)

        // set color and blending mode
        color = Color.BLACK
        // CLEAR zeroes the destination pixels under the stroke, so the color is ignored and this
        // paint erases.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    // apply common stroke settings to the paint
    private fun applyStrokeDefaults(paint: Paint, strokeWidth: Float) {
        paint.apply {
            isAntiAlias = true
            isDither = true
            // STROKE draws only the path outline, and round joins and caps keep segment ends
            // smooth.
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // A width of 0 draws a one-pixel hairline.
            this.strokeWidth = strokeWidth
        }
    }
}
