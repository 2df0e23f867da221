package app

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Composition locals of the app's theme ([AppTheme]): its colours and shapes, Material's light ones unless provided. */
object ThemeLocals {
    private val localColors = staticCompositionLocalOf { lightColorScheme() }
    private val localShapes = staticCompositionLocalOf { Shapes() }

    fun getLocalColors(): CompositionLocal<ColorScheme> = localColors

    fun getLocalShapes(): CompositionLocal<Shapes> = localShapes
}
