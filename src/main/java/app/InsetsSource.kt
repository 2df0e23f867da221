package app

import androidx.compose.ui.unit.Density as ScreenDensity
import androidx.compose.ui.unit.LayoutDirection as HorizontalDirection

/**
 * Insets on the four sides of a window, in pixels; the left and right ones may depend on the
 * layout direction.
 */
internal interface InsetsSource {

    fun left(density: ScreenDensity, direction: HorizontalDirection): Int

    fun top(density: ScreenDensity): Int

    fun right(density: ScreenDensity, direction: HorizontalDirection): Int

    fun bottom(density: ScreenDensity): Int
}
