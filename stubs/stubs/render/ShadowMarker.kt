/*
 * Stand-in for the marker the points layer (o.ClusterOverlay) draws points with when they have no
 * icon of their own (o.ShadowMarker: a circle or rounded square with a drop shadow, sized by the
 * marker engine o.MarkerFactory2, which exists nowhere in a usable form, so src/main/java/o/
 * ShadowMarker.java stays out). This one draws a plain filled circle of its color, without a
 * shadow; a highlighted one is larger and outlined.
 */
package stubs.render

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class ShadowMarker(color: Int, private val shape: Shape) {

    /** Shape of the marker: only the circle is drawn as such, a rectangle as a square. */
    enum class Shape { CIRCLE, RECT }

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = Resources.getSystem().displayMetrics.density
    }

    /** Radius of the drawn marker at [scale], in px. */
    fun radius(scale: Float): Float = RADIUS_DP * Resources.getSystem().displayMetrics.density * scale

    fun drawNormal(c: Canvas, x: Float, y: Float, scale: Float) {
        draw(c, x, y, radius(scale), false)
    }

    fun drawHighlight(c: Canvas, x: Float, y: Float, scale: Float) {
        draw(c, x, y, radius(scale) * 1.5f, true)
    }

    private fun draw(c: Canvas, x: Float, y: Float, r: Float, outlined: Boolean) {
        if (shape == Shape.CIRCLE) {
            c.drawCircle(x, y, r, fill)
            if (outlined) c.drawCircle(x, y, r, outline)
        } else {
            c.drawRect(x - r, y - r, x + r, y + r, fill)
            if (outlined) c.drawRect(x - r, y - r, x + r, y + r, outline)
        }
    }

    companion object {
        private const val RADIUS_DP = 6f
    }
}
