/*
 * Divider decoration for a RecyclerView laid out in a line. getItemOffsets reserves the divider's
 * intrinsic height below every item, or its intrinsic width to the right of it. onDraw then paints
 * the drawable inside that reserved strip. The orientation given at construction picks the drawing
 * path. Each path spans the strip across the parent, positions it from each child's decorated
 * bounds, and asks shouldDraw whether that child gets one. The single bounds Rect is reused as
 * scratch space for every child.
 */
package o

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] after each child except the last, below it for the vertical orientation and to its
 * right otherwise; no divider is drawn next to a [ViewHolders.UndividedHolder].
 */
class MapFileException(orientation: Int, divider: Drawable) : RecyclerView.ItemDecoration() {
    private val orientation: Int
    private val divider: Drawable
    private val bounds: Rect = Rect()

    init {
        this.orientation = orientation
        this.divider = divider
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a layout manager nothing is drawn.
        if (parent.layoutManager == null) {
            return
        }
        when (orientation) {
            LinearLayoutManager.VERTICAL -> drawVertical(c, parent)
            else -> drawHorizontal(c, parent)
        }
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        // The save pairs with the restore at the end, so the padding clip does not affect later
        // drawing on the same canvas.
        c.save()

        val left: Int
        val right: Int

        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            c.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        for (i in 0 until parent.childCount) {
            if (shouldDraw(i, parent)) {
                val child = parent.getChildAt(i)
                parent.getDecoratedBoundsWithMargins(child, bounds)
                // Adding the rounded translation makes the divider follow a moving child. For
                // example, a decorated bottom of 200, a translationY of 10.4 and a 2 px divider
                // give a strip from 208 to 210.
                val bottom = bounds.bottom + Math.round(child.translationY)
                val top = bottom - divider.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
        c.restore()
    }

    private fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        c.save()
        var top: Int
        var bottom: Int
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            c.clipRect(
                parent.paddingLeft, top,
                parent.width - parent.paddingRight, bottom
            )
        } else {
            top = 0
            bottom = parent.height
        }
        for (i in 0 until parent.childCount) {
            if (shouldDraw(i, parent)) {
                val child = parent.getChildAt(i)
                parent.layoutManager?.getDecoratedBoundsWithMargins(child, bounds)
                val right = bounds.right + Math.round(child.translationX)
                val left = right - divider.intrinsicWidth
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
        c.restore()
    }

    /**
     * Returns false in three cases: for an undivided child, for the last attached child (i equal
     * to childCount minus 1), and for a child followed by an undivided one. With three children,
     * only indexes 0 and 1 can get a divider.
     */
    private fun shouldDraw(i: Int, parent: RecyclerView): Boolean {
        val current = parent.getChildAt(i)
        if (parent.getChildViewHolder(current) is ViewHolders.UndividedHolder) {
            return false
        } else if (i < parent.childCount - 1) {
            val next = parent.getChildAt(i + 1)
            if (parent.getChildViewHolder(next) is ViewHolders.UndividedHolder) {
                return false
            }
            return true
        }
        return false
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        when (orientation) {
            // The indexed assignment is Rect.set(left, top, right, bottom), so the vertical case
            // offsets only the bottom and the horizontal case only the right.
            LinearLayoutManager.VERTICAL -> outRect[0, 0, 0] = divider.intrinsicHeight
            else -> outRect[0, 0, divider.intrinsicWidth] = 0
        }
    }
}
