/*
 * Holds a fixed screen density and font scale as a Compose Density.
 */
package o

import androidx.compose.ui.unit.Density

private data class DensityImpl(
    override val density: Float,
    override val fontScale: Float
) : Density
