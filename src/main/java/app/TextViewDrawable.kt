/*
 * Draws a swappable inner drawable instead of its own bitmap; setting either the drawable or the
 * TextView reassigns that view's text so it redraws with the current drawable.
 */
package app

import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView

class TextViewDrawable : BitmapDrawable() {

    private var drawable: Drawable? = null
    private var textView: TextView? = null

    fun setDrawable(drawable: Drawable?) {
        this.drawable = drawable
        refresh()
    }

    fun setTextView(textView: TextView?) {
        this.textView = textView
        refresh()
    }

    private fun refresh() {
        textView?.let {
            it.text = it.text // refresh
        }
    }

    /**
     * Draws nothing while no inner drawable is set.
     */
    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }
}
