package o

/**
 * Two-value enum whose declaration order fixes Shown before Hidden.
 */
enum class Visibility {
    Shown,
    Hidden
}
