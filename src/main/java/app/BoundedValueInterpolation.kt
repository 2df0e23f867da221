package app

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.util.lerp

/**
 * Interpolates between two values, keeping the result within 1..1000.
 *
 * @param start value at the start
 * @param stop value at the end
 * @param fraction position between [start] and [stop]
 */
fun interpolate(
    start: FontWeight,
    stop: FontWeight,
    fraction: Float
): FontWeight {
    // The clamp runs after interpolation, so an overshoot to 1200 still yields 1000.
    val value = lerp(start.weight, stop.weight, fraction)
        .coerceIn(1, 1000)
    return FontWeight(value)
}
