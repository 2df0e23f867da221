package core

import androidx.compose.ui.graphics.Color
import o.ColorScheme as AppColorScheme

/**
 * Base of the application color schemes.
 */
abstract class ColorSchemes {

    // Predefined schemes related to main colors
    private val lightScheme = lazy { AppColorScheme(
        lightColors().primary,
        lightColors().onPrimary,
        lightColors().primaryContainer,
        lightColors().onPrimaryContainer,
        Color(0xFFFDFCFF),
        Color(0xFFE0E2EC),
        Color(0xFF1A1C1E),
        Color(0xFFE0E2EC),
        Color(0xFF43474E),
        Color(0xFF74777F),
        Color(0xFFDEDDE0),
        Color(0xBF14243C),
        Color(0xFFFFFFFF),
        AppColorScheme.ColorsState(
            Color(0xFFBA1A1A),
            Color(0xFFFFFFFF),
            Color(0xFFFFDAD6),
            Color(0xFF410002),
            Color(0xFF745B00),
            Color(0xFFFFFFFF),
            Color(0xFFFFE08B),
            Color(0xFF241A00),
            lightColors().primary,
            lightColors().onPrimary,
            lightColors().primaryContainer,
            lightColors().onPrimaryContainer,
            Color(0xFF924C00),
            Color(0xFFFFFFFF),
            Color(0xFFFFDCC4),
            Color(0xFF2F1400),
        )
    )}
    /**
     * Both schemes are lazy because lightColors() and darkColors() are abstract. Calling them
     * while the base class is built would run subclass code before its fields are set. The primary
     * four colors fill both the first four slots and the matching four (info) in ColorsState.
     */
    private val darkScheme = lazy { AppColorScheme(
        darkColors().primary,
        darkColors().onPrimary,
        darkColors().primaryContainer,
        darkColors().onPrimaryContainer,
        Color(0xFF1A1C1E),
        Color(0xFF43474E),
        Color(0xFFE3E2E6),
        Color(0xFF43474E),
        Color(0xFFC3C6CF),
        Color(0xFF8D9199),
        Color(0xFF363839),
        Color(0xBF14243C),
        Color(0xFFFFFFFF),
        AppColorScheme.ColorsState(
            Color(0xFFFFB4AB),
            Color(0xFF690005),
            Color(0xFF93000A),
            Color(0xFFFFDAD6),
            Color(0xFFF1C100),
            Color(0xFF3D2F00),
            Color(0xFF584400),
            Color(0xFFFFE08B),
            darkColors().primary,
            darkColors().onPrimary,
            darkColors().primaryContainer,
            darkColors().onPrimaryContainer,
            Color(0xFFFFB781),
            Color(0xFF4E2600),
            Color(0xFF6F3800),
            Color(0xFFFFDCC4),
        )
    )}

    /**
     * Return light colors scheme.
     */
    fun getLightColorScheme(): AppColorScheme {
        // Built once on first call. Later results of lightColors() are not picked up.
        return lightScheme.value
    }

    /**
     * Return dark colors scheme.
     */
    open fun getDarkColorScheme(): AppColorScheme {
        // Open, unlike the light getter, so a subclass can replace only the dark scheme.
        return darkScheme.value
    }

    // PREDEFINED COLORS

    /**
     * Return light theme colors.
     */
    abstract fun lightColors(): PrimaryColors

    /**
     * Return dark theme colors.
     */
    abstract fun darkColors(): PrimaryColors

    /**
     * Class to hold basic 4 colors of a theme.
     */
    data class PrimaryColors(
            val primary: Color,
            val onPrimary: Color,
            val primaryContainer: Color,
            val onPrimaryContainer: Color
    )
}
