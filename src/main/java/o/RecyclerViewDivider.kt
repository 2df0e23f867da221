package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * Thin lines between the rows of a list; with a header row, no line is drawn under it.
 *
 * @param name name of the list (for the log)
 */
class RecyclerViewDivider(private val name: String) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = Color.LTGRAY }
    private var hasHeader = false

    /** Adds the lines to [rv] (once). */
    fun prepare(rv: RecyclerView) {
        rv.removeItemDecoration(this)
        rv.addItemDecoration(this)
    }

    /** The first row of [rv] is a header: no line under it. */
    fun addHeader(rv: RecyclerView) {
        hasHeader = true
        rv.invalidateItemDecorations()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val height = Math.max(1f, ScreenMetrics.dpToPx(1f))
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (hasHeader && position == 0) continue
            val y = child.bottom.toFloat()
            c.drawRect(child.left.toFloat(), y, child.right.toFloat(), y + height, paint)
        }
    }

    override fun toString(): String = "RecyclerViewDivider($name)"
}
