package app

/**
 * Side of the screen.
 */
enum class ScreenSide {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
