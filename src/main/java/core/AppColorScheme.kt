package core

import androidx.compose.ui.graphics.Color

/**
 * Colors of one application theme (light or dark), as [ColorSchemes] builds them: the four
 * primary colors, the surface colors, and the [ExtendedColors] for error, warning, info and
 * accent states.
 */
data class AppColorScheme(
    val primary: Color,
    val onPrimary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val background: Color,
    val surfaceVariant: Color,
    val onBackground: Color,
    val divider: Color,
    val onSurfaceVariant: Color,
    val outline: Color,
    val surfaceDisabled: Color,
    val scrim: Color,
    val onScrim: Color,
    val extended: ExtendedColors
) {

    /**
     * State colors, each as a color, the color on it, its container and the color on the
     * container.
     */
    data class ExtendedColors(
        val error: Color,
        val onError: Color,
        val errorContainer: Color,
        val onErrorContainer: Color,
        val warning: Color,
        val onWarning: Color,
        val warningContainer: Color,
        val onWarningContainer: Color,
        val info: Color,
        val onInfo: Color,
        val infoContainer: Color,
        val onInfoContainer: Color,
        val accent: Color,
        val onAccent: Color,
        val accentContainer: Color,
        val onAccentContainer: Color
    )
}
