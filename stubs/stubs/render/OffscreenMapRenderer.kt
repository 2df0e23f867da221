/*
 * Stand-in for the background of the off-screen map renderer (o.MapContent.render: a map and its
 * item layers drawn into a bitmap for a track's preview, see o.OverviewRenderer). The map content
 * then draws its maps and items over it (MapContent.draw); this one only clears the canvas to a
 * light background of the given opacity.
 */
package stubs.render

import android.graphics.Canvas
import android.graphics.Color

object OffscreenMapRenderer {

    /** Clears [canvas] to white at [clearAlpha] (0..1) opacity. */
    fun draw(canvas: Canvas, clearAlpha: Float) {
        val alpha = (clearAlpha.coerceIn(0f, 1f) * 255f).toInt()
        canvas.drawColor(Color.argb(alpha, 255, 255, 255))
    }
}
