/*
 * Supplies theme defaults taken from ThemeTokens. The float value is read once when the object
 * initializes. The style and colors are resolved again on every composable call. Any of the nine
 * colors can be overridden through its parameter, and the last three defaults combine one token's
 * color with another token's alpha.
 */
package o

import androidx.compose.runtime.Composable

/**
 * Default values of a theme, based on theme tokens.
 *
 */
object ThemeDefaults {

    /**
     * Default float value of the theme.
     */
    fun floatValue(): Float {
        return defaultFloat
    }
    /**
     * The object initializes this value before floatValue can be called, even though the property
     * is declared below the function.
     */
    private val defaultFloat = ThemeTokens.defaultFloat()

    /**
     * Default theme style.
     */
    @Composable
    fun style(): ThemeStyle {
        // Resolves the style token on each call, so no resolved value is cached between
        // compositions.
        return resolveStyle(ThemeTokens.style())
    }

    /**
     * Define colors for a theme.
     */
    @Composable
    fun colors(
        firstColor: ColorValue = resolveColor(ThemeTokens.first()),
        secondColor: ColorValue = resolveColor(ThemeTokens.second()),
        thirdColor: ColorValue = resolveColor(ThemeTokens.third()),
        fourthColor: ColorValue = resolveColor(ThemeTokens.fourth()),
        fifthColor: ColorValue = resolveColor(ThemeTokens.fifth()),
        sixthColor: ColorValue = resolveColor(ThemeTokens.sixth()),
        seventhColor: ColorValue = resolveColor(ThemeTokens.seventh()).copy(alpha = ThemeTokens.eighth()),
        eighthColor: ColorValue = resolveColor(ThemeTokens.ninth()).copy(alpha = ThemeTokens.tenth()),
        ninthColor: ColorValue = resolveColor(ThemeTokens.eleventh()).copy(alpha = ThemeTokens.twelfth())
    ): ThemeColors {
        // The arguments are passed by position, so their order must match ThemeColors'
        // constructor.
        return ThemeColors(firstColor, secondColor, thirdColor, fourthColor, fifthColor,
            sixthColor, seventhColor, eighthColor, ninthColor)
    }
}
