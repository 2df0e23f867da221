package o

import androidx.compose.ui.graphics.Color

/**
 * A colour of the app's themes ([ColorScheme]): Compose's [Color].
 */
typealias ColorValue = Color

/** A colour role left at its default: no colour set ([Color.Unspecified]). */
val Color.Companion.Default: Color get() = Color.Unspecified

/** A colour slot with no counterpart: fully transparent ([Color.Transparent]). */
val Color.Companion.Empty: Color get() = Color.Transparent
