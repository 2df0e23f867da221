package o

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Button of a chosen colour: a swatch of [color]; a click opens the colour choice
 * ([ColorPickerDialog]) set up by the screen.
 */
class ColorPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var selectedColor = Color.BLACK

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GRAY
        strokeWidth = context.resources.displayMetrics.density
    }

    init {
        isClickable = true
    }

    /** The chosen colour. */
    val color: Int
        get() = selectedColor

    fun setColor(color: Int) {
        selectedColor = color
        invalidate()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // a disabled swatch is drawn faded
        alpha = if (enabled) 1.0f else 0.4f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (36 * context.resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val inset = borderPaint.strokeWidth
        fillPaint.color = selectedColor
        canvas.drawRect(inset, inset, width - inset, height - inset, fillPaint)
        canvas.drawRect(inset, inset, width - inset, height - inset, borderPaint)
    }
}
