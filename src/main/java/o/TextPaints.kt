package o

import android.graphics.Paint

/**
 * Paints of a text drawn with an outline (a halo) under it.
 */
object TextPaints {

    /** [text] fills in [textColor]; [halo] strokes the same text in [outlineColor] beneath it. */
    fun applyOutline(text: Paint, halo: Paint, textColor: Int, outlineColor: Int) {
        text.isAntiAlias = true
        text.color = textColor
        halo.isAntiAlias = true
        halo.color = outlineColor
        halo.style = Paint.Style.STROKE
        halo.strokeWidth = text.textSize / 5f
    }
}
