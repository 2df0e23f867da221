package app

/**
 * Horizontal direction of a layout: left-to-right ([Ltr]) or right-to-left ([Rtl]).
 */
enum class HorizontalDirection {
    Ltr,
    Rtl
}
