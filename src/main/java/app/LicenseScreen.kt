/*
 * Wraps composable content in a theme. It picks light or dark colors from the app, exposes them
 * and the typography through composition locals, and passes the same values to MaterialTheme.
 */
package app

import o.ThemeColors.Palette as ThemeColors

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import o.AppContext as CoreApp
import o.themeColors

/**
 * The default ThemeColors() is seen only by readers outside LicenseScreen. Because this local is
 * static, providing a new value recomposes the whole provided subtree.
 */
val localStyle = staticCompositionLocalOf { ThemeColors() }
val localTypography =
    staticCompositionLocalOf { AppTypography.defaultTypography.typography() }

/**
 * Provides the theme colors and typography to [content].
 */
@Composable
fun LicenseScreen(
    isDarkMode: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val style: ThemeColors = if (!isDarkMode) {
        CoreApp.get().themeColors().light()
    } else {
        CoreApp.get().themeColors().dark()
    }
    val customTypography = AppTypography.defaultTypography.typography()

    // Content color comes from the chosen palette, so text without an explicit color follows dark
    // or light mode.
    CompositionLocalProvider(
        localStyle provides style,
        LocalContentColor provides Color(style.contentColor()),
        localTypography provides customTypography
    ) {
        MaterialTheme(
            colorScheme = style.colorScheme(),
            typography = customTypography,
            content = content
        )
    }
}
