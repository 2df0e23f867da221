package app

import androidx.compose.runtime.Composable

/** Return `true` if ui is in night mode */
@Composable
fun isDarkTheme(): Boolean {
    // The dark theme follows only the configuration's night mode.
    return isNightMode()
}
