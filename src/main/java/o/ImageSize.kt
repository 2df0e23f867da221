package o

/**
 * Sizes (in pixels, from dp) of images rendered for the map.
 */
enum class ImageSize(private val dp: Float) {
    /** Icon of one point of a map selection. */
    SELECTION_POINT(32f),

    /** Icon of a button of a chooser's grid. */
    DEFAULT(48f);

    val width: Int
        get() = ScreenMetrics.dpToPx(dp).toInt()

    val height: Int
        get() = width
}
