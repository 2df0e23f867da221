/*
 * Window insets whose four sides are fixed pixel values that ignore density and layout direction.
 * Equality and hashing compare all four values.
 */
package app

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class ConstantInsets(
    private val leftVal: Int,
    private val topVal: Int,
    private val rightVal: Int,
    private val bottomVal: Int,
) : WindowInsets {

    /**
     * Left and right are returned as given, so they are not swapped in right-to-left layouts.
     */
    override fun getLeft(
        density: Density,
        layoutDirection: LayoutDirection
    ): Int = leftVal

    override fun getTop(
        density: Density
    ): Int = topVal

    override fun getRight(
        density: Density,
        layoutDirection: LayoutDirection
    ): Int = rightVal

    override fun getBottom(
        density: Density
    ): Int = bottomVal

    override fun toString(): String {
        return "Insets(left=$leftVal, top=$topVal, right=$rightVal, bottom=$bottomVal)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ConstantInsets) {
            return false
        }

        return this.leftVal == other.leftVal &&
            this.topVal == other.topVal &&
            this.rightVal == other.rightVal &&
            this.bottomVal == other.bottomVal
    }

    override fun hashCode(): Int {
        // For example, left 1, top 2, right 3, bottom 4 gives ((1*31+2)*31+3)*31+4 = 31810. Large
        // values may wrap in Int arithmetic.
        return ((leftVal * 31 + topVal) * 31 + rightVal) * 31 + bottomVal
    }
}
