/*
 * Draws a preview of a style's line style: setStyle stores the style, rebuilds the drawable from
 * its line style and requests a redraw, and onDraw stretches that drawable over the whole view and
 * draws it, marking it active according to the view's enabled state.
 */
package o

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class LineStyleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var style: GeoDataStyle? = null
        private set

    private var drawable: RotatedLabelDrawable? = null

    /**
     * Builds a new drawable only when the style has a line style, and passes showFolder through to it.
     */
    fun setStyle(newStyle: GeoDataStyle?, showFolder: Boolean) {
        this.style = newStyle
        // Cleared before the check so that a null style, or one without a line style, leaves
        // nothing to draw instead of the previous drawable.
        this.drawable = null
        if (newStyle != null) {
            val lineStyle = newStyle.getLineStyle()
            if (lineStyle != null) {
                this.drawable = RotatedLabelDrawable(lineStyle, showFolder)
            }
        }
        invalidate()
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        val current = this.drawable
        if (current != null) {
            // Read on every draw, so the drawable follows the view's current enabled state.
            current.setActive(isEnabled)
            current.setBounds(0, 0, getWidth(), getHeight())
            current.draw(c)
        }
    }
}
