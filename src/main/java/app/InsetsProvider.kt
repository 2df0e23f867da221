/*
 * Gives each edge's inset as an integer for a density, and the side edges also use the layout
 * direction.
 */
package app

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

interface InsetsProvider {
    fun getTop(density: Density): Int
    fun getRight(density: Density, layoutDirection: LayoutDirection): Int
    fun getLeft(density: Density, layoutDirection: LayoutDirection): Int
    fun getBottom(density: Density): Int

    companion object
}
