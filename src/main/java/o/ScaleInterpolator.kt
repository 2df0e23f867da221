/*
 * Blends two scale factors linearly, interpolating horizontal and vertical components
 * independently by the same fraction.
 */
package o

import androidx.compose.ui.layout.ScaleFactor
import androidx.compose.ui.util.lerp

fun interpolate(
    start: ScaleFactor,
    stop: ScaleFactor,
    fraction: Float
): ScaleFactor {
    return ScaleFactor(
        lerp(start.scaleX, stop.scaleX, fraction),
        lerp(start.scaleY, stop.scaleY, fraction)
    )
}
