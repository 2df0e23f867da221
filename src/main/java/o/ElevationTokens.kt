/*
 * Fixed Dp steps from 0 to 12 that LargeButtonTokens reads for its elevations.
 */
package o

import androidx.compose.ui.unit.Dp

internal object ElevationTokens {
    val state = Dp(0.0f)
    val corner = Dp(1.0f)
    val size = Dp(3.0f)
    val elevation = Dp(6.0f)
    val elevation1 = Dp(8.0f)
    private val top1 = Dp(12.0f)
}
