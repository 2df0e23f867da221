package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View

/**
 * Draws the sky of a sky plot on a [view]: a circle (the horizon) with rings at 30 and 60 degrees
 * of elevation and the north-south and east-west lines, turned by [setRotation], and an overlay
 * picture over it. A tap into the circle is told to the listener.
 */
class SkyRenderer(private val view: View, private val shape: Shape, private val listener: Listener) {

    enum class Shape { CIRCLE }

    interface Listener {
        /** Draw own content over the sky inside [bounds]. */
        fun drawOverlay(canvas: Canvas, bounds: RectF)

        /** The sky was tapped at ([x], [y]). */
        fun onCenterChanged(x: Float, y: Float)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GRAY
        strokeWidth = 2f
    }

    var centerX = 0f
        private set
    var centerY = 0f
        private set
    var radius = 0f
        private set
    private var rotation = 0f
    private var overlay: Any? = null

    /** The circle has a place and size (it is drawn and takes taps). */
    fun isActive(): Boolean = radius > 0f

    /** Square around the circle. */
    val bounds: RectF
        get() = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)

    fun setCircle(x: Float, y: Float, r: Float) {
        centerX = x
        centerY = y
        radius = r
    }

    /** Rotation of the sky in degrees (0: north up). */
    fun setRotation(degrees: Float) {
        rotation = degrees
        view.invalidate()
    }

    /** Picture drawn over the sky (a [Drawable]); anything else, or null, draws nothing. */
    fun setOverlay(picture: Any?) {
        overlay = picture
    }

    fun draw(canvas: Canvas) {
        if (radius <= 0f) {
            return
        }
        canvas.save()
        canvas.rotate(-rotation, centerX, centerY)
        canvas.drawCircle(centerX, centerY, radius, paint)
        canvas.drawCircle(centerX, centerY, radius * 2f / 3f, paint)
        canvas.drawCircle(centerX, centerY, radius / 3f, paint)
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint)
        canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, paint)
        (overlay as? Drawable)?.let { d ->
            val b = bounds
            d.setBounds(b.left.toInt(), b.top.toInt(), b.right.toInt(), b.bottom.toInt())
            d.draw(canvas)
        }
        listener.drawOverlay(canvas, bounds)
        canvas.restore()
    }

    /** A tap (finger lifted) inside the circle goes to the listener. */
    fun onTouch(event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_UP || radius <= 0f) {
            return event.actionMasked == MotionEvent.ACTION_DOWN && inside(event.x, event.y)
        }
        if (!inside(event.x, event.y)) {
            return false
        }
        listener.onCenterChanged(event.x, event.y)
        return true
    }

    private fun inside(x: Float, y: Float): Boolean {
        val dx = x - centerX
        val dy = y - centerY
        return dx * dx + dy * dy <= radius * radius
    }
}
