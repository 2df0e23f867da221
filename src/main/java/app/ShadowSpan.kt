package app

import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * A span class used for text shadow.
 */
class ShadowSpan(
    private val color: Int,
    private val x: Float,
    private val y: Float,
    private val radius: Float,
) :
    CharacterStyle() {

    /**
     * String drawing callback: update the drawing state to include the shadow, as configured by the constructor.
     */

    override fun updateDrawState(tp: TextPaint) {
        // Replaces any shadow set earlier on this paint. As a CharacterStyle, it changes drawing
        // only, never text metrics.
        tp.setShadowLayer(radius, x, y, color)
    }
}
