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
    UNSPECIFIED(Dimension.unspecified()),
    /** Picture of an info row in the tasks list. */
    INFO(Dimension.of(48.0f)),
    /** Icon of a task in the tasks list. */
    TASK(Dimension.of(32.0f)),
    /** State badge over a task's icon. */
    BADGE(Dimension.of(16.0f)),
    /** Task's icon with its state badge. */
    TASK_WITH_BADGE(Dimension.of(40.0f));

    /**
     * Size in pixels of the screen (0 for [UNSPECIFIED]).
     */
    val pixels: Int
        get() = if (dp.isNaN()) 0 else (dp * ResourceUtils.resources.displayMetrics.density + 0.5f).toInt()

    companion object
}
