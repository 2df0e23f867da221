package o

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

/**
 * Sub-header of a screen section: a bold title, optionally with a divider line above it.
 */
class InfoTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var drawLine = false

    private val linePaint = Paint().apply {
        color = ThemeColors.current.neutral
        strokeWidth = context.resources.displayMetrics.density
    }

    init {
        val dp = context.resources.displayMetrics.density
        val pad = (16 * dp).toInt()
        setPadding(pad, pad, pad, pad / 2)
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(ThemeColors.current.highlight)
    }

    /** Draws a divider line at the top of the view when [drawLine] is true. */
    fun setDrawLine(drawLine: Boolean) {
        this.drawLine = drawLine
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawLine) {
            canvas.drawLine(0f, 0f, width.toFloat(), 0f, linePaint)
        }
    }

    companion object {

        /** Adds a sub-header with [title] at the end of [layout]. */
        @JvmStatic
        fun addTitle(context: Context, layout: ViewGroup, title: CharSequence): InfoTextView {
            return InfoTextView(context).also {
                it.text = title
                layout.addView(it)
            }
        }

        @JvmStatic
        fun addTitle(context: Context, layout: ViewGroup, @StringRes title: Int): InfoTextView {
            return addTitle(context, layout, context.getString(title))
        }
    }
}
