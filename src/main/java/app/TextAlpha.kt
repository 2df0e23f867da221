package app

import android.text.TextPaint
import kotlin.math.roundToInt

/**
 * Sets the alpha of [paint] from a value in 0..1; NaN leaves the paint unchanged.
 */
fun apply(paint: TextPaint, alpha: Float) {
    if (!alpha.isNaN()) {
        // For example, 0.5 gives 127.5, which rounds to 128, and 1.7 clamps to 255.
        paint.alpha = (alpha.coerceIn(0.0f, 1.0f) * 255.0f).roundToInt()
    }
}
