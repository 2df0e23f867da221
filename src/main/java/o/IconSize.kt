package o

enum class IconSize(val dp: Float) {
    SMALL(Dimension.of(16.0f)),
    BASIC(Dimension.of(24.0f)),
    MEDIUM(Dimension.of(32.0f)),
    BIG(Dimension.of(40.0f)),
    /**
     * Size of icons where no other size is asked for (as [BASIC]).
     */
    DEFAULT(Dimension.of(24.0f)),
    /**
     * Icons beside the label of the main screen's top panel.
     */
    LABEL(Dimension.of(24.0f)),
    /**
     * Icons inside a line of text.
     */
    TEXT(Dimension.of(16.0f)),
    /**
     * UNSPECIFIED carries Dimension.unspecified() instead of a fixed dp value.
     */
    UNSPECIFIED(Dimension.unspecified());

    /**
     * Size in pixels of the screen (0 for [UNSPECIFIED]).
     */
    val pixels: Int
        get() = if (dp.isNaN()) 0 else (dp * ResourceUtils.resources.displayMetrics.density + 0.5f).toInt()

    companion object
}
