package o

/**
 * Line styles prepared for drawing.
 */
object LineStyleFactory {

    /**
     * Copy of [style] that can be drawn: its width is at least 1. `null` for no style.
     */
    @JvmStatic
    fun normalize(style: LineStyle?): LineStyle? {
        val copy = style?.getCopy() as LineStyle? ?: return null
        if (copy.width < 1f) {
            copy.width = 1f
        }
        return copy
    }
}
