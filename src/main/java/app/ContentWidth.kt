package app

/**
 * Predefined widths of content.
 * @param width width converted by [Dimensions.dpToPx]
 */
enum class ContentWidth(val width: Float) {
    /**
     * Pixels are computed once when the enum is first used, so later density changes are not
     * reflected.
     */
    SMALL(Dimensions.dpToPx(560f)),

    MODAL(Dimensions.dpToPx(600f)),

    NORMAL(Dimensions.dpToPx(640f))
}
