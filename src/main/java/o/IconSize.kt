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
     * UNSPECIFIED carries Dimension.unspecified() instead of a fixed dp value.
     */
    UNSPECIFIED(Dimension.unspecified());

    companion object
}
