package app

import o.ThemeColors

object AppTheme {
    /**
     * Colors and shapes are read from composition locals; typography goes through
     * TypographyResolver with its default.
     */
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
