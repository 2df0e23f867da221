/*
 * Font constants for text styles: both families are the platform sans-serif, and there are bold,
 * medium and normal weights, with the bold one private to this object.
 */
package app

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/**
 * Font families and weights shared by text styles.
 */
object FontTokens {
    val familyPrimary: FontFamily =
        FontFamily.SansSerif

    val familySecondary: FontFamily =
        FontFamily.SansSerif

    private val weightStrong: FontWeight =
        FontWeight.Bold

    val weightAccent: FontWeight =
        FontWeight.Medium

    val weightRegular: FontWeight =
        FontWeight.Normal
}
