package o

/**
 * A colour role of the Material 3 colour scheme, as the style tokens name it.
 */
enum class ColorRole {
    Primary,
    OnSurface,
    OnSurfaceVariant,
    Scrim,
}
