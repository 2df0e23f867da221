package app

/**
 * Predefined widths of content.
 * @param width width converted by [DisplayUtils.dpToPx]
 */
enum class ContentWidth(val width: Float) {
    /**
     * Pixels are computed once when the enum is first used, so later density changes are not
     * reflected.
     */
    SMALL(DisplayUtils.dpToPx(560f)),

    MODAL(DisplayUtils.dpToPx(600f)),

    NORMAL(DisplayUtils.dpToPx(640f))
}
