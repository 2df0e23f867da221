package o

import android.graphics.Color
import android.graphics.Paint

/**
 * Paints of the labels and markers the route lines draw on the map: the labels' size over their
 * halo, and the outline of the magnified marker at a line's end.
 */
object LabelStyles {

    // outline and crosshair of the magnifier drawn over a line's end point
    private val marker = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = `access$300`.read(2.0f)
    }

    /**
     * Sets the labels' text ([text]) and their halo ([halo]) to [size] dp, so the halo stays
     * around the same glyphs.
     */
    fun applyHaloWidth(text: Paint, halo: Paint, size: Float) {
        text.textSize = `access$300`.read(size)
        halo.textSize = text.textSize
    }

    /** The paint of the magnifier's circle and crosshair (shared, not a copy). */
    fun markerPaint(): Paint = marker
}
