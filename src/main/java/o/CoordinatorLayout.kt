/*
 * Fixed insets built from four dimensions and turned into whole pixels with the given density.
 * SavedState wraps any such insets with a density to report them back as dp values. Both compare
 * and hash by value.
 */
package o

internal class CoordinatorLayout(
    private val left: Dimension,
    private val top: Dimension,
    private val right: Dimension,
    private val bottom: Dimension,
) : WindowInsetsBase {
    /**
     * layoutDirection is ignored, so left stays the left edge in right-to-left layouts as well.
     */
    override fun left(density: setZoomTransitionDuration, layoutDirection: setMinOffset): Int {
        return density.roundToPx(left)
    }

    override fun top(density: setZoomTransitionDuration): Int = density.roundToPx(top)

    override fun right(density: setZoomTransitionDuration, layoutDirection: setMinOffset): Int {
        return density.roundToPx(right)
    }

    override fun bottom(density: setZoomTransitionDuration): Int = density.roundToPx(bottom)

    override fun toString(): String =
        "Insets(left=$left, " +
                "top=$top, " +
                "right=$right, " +
                "bottom=$bottom)"

    /**
     * Equal when all four dimensions match, which agrees with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoordinatorLayout) return false

        return left == other.left && top == other.top && right == other.right && bottom == other.bottom
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    /**
     * Each side reads the wrapped insets as whole pixels and converts them back with the same
     * density, so any fraction of a pixel is lost on the way.
     */
    internal class SavedState(
        private val read: WindowInsetsBase,
        private val density: setZoomTransitionDuration,
    ) : consumeSystemWindowInsets {
        override fun left(layoutDirection: setMinOffset): Float {
            return density.toDp(read.left(density, layoutDirection))
        }

        override fun top(): Float = density.toDp(read.top(density))

        override fun right(layoutDirection: setMinOffset): Float {
            return density.toDp(read.right(density, layoutDirection))
        }

        override fun bottom(): Float = density.toDp(read.bottom(density))

        override fun toString(): String {
            return "InsetsPaddingValues(insets=$read, density=$density)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SavedState) return false

            // The density counts too: the same insets paired with two different densities are not
            // equal.
            return read == other.read && density == other.density
        }

        override fun hashCode(): Int {
            var result = read.hashCode()
            result = 31 * result + density.hashCode()
            return result
        }
    }
}
