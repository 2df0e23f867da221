/*
 * Fills the whole canvas with one replaceable color, read as ARGB at each draw.
 */
package app

import android.graphics.Canvas

class ColorFiller(private var color: FillColor) {

    fun setColor(color: FillColor) {
        this.color = color
    }

    fun draw(canvas: Canvas) {
        canvas.drawColor(color.getArgb())
    }
}
