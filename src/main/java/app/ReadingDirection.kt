package app

/**
 * Direction of a layout in left-to-right or right-to-left languages.
 */
enum class ReadingDirection {
    /**
     * Left-to-right language - left elements are actually on the left side.
     */
    Ltr,

    /**
     * Right-to-left language - left elements are actually on the right side.
     */
    Rtl
}
