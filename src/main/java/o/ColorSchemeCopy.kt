package o

/**
 * Material 3's colour scheme, as [ColorScheme.toColorSchemeCopy] fills its 29 roles.
 */
typealias ColorSchemeCopy = androidx.compose.material3.ColorScheme
