/*
 * Gives the theme's colors, typography and shapes through the supplied composer: colors and shapes
 * are read from theme locals, and typography comes from a resolver with its default.
 */
package app

import androidx.compose.material3.ColorScheme as ThemeColors
import androidx.compose.material3.Shapes as ThemeShapes
import androidx.compose.material3.Typography as ThemeTypography
import lib.UiComposer as Composer

object AppTheme {
    const val STABILITY = 6

    fun colors(composer: Composer, changed: Int): ThemeColors {
        return composer.consume(ThemeLocals.getLocalColors())
    }

    fun typography(composer: Composer, changed: Int): ThemeTypography {
        return TypographyResolver.Companion.resolve(composer, TypographyResolver.DEFAULT)
    }

    fun shapes(composer: Composer, changed: Int): ThemeShapes {
        return composer.consume(ThemeLocals.getLocalShapes())
    }
}
