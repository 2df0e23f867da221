package o

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Title of a section of a list or screen; while [drawLine] is set, a thin separator line is drawn
 * above it.
 */
open class SubheaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val linePaint = Paint().apply {
        strokeWidth = context.resources.displayMetrics.density
    }

    /** Whether the separator line above the title is drawn. */
    var drawLine: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawLine) {
            linePaint.color = currentTextColor
            linePaint.alpha = 0x33
            canvas.drawLine(0f, linePaint.strokeWidth / 2, width.toFloat(), linePaint.strokeWidth / 2, linePaint)
        }
    }
}
