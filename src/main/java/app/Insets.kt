package app

import androidx.core.view.WindowInsetsCompat
import java.io.Serializable

/**
 * Data class to hold the information about the insets on each side of the screen and information about
 * which side the navigation bar or display cutout is present.
 */
class Insets private constructor(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val navigationBarSide: ScreenSide?,
    val displayCutoutSide: ScreenSide?,
) : Serializable {
    companion object {
        /**
         * One shared all-zero instance with no sides set, so empty() never allocates.
         */
        private val EMPTY = Insets(0, 0, 0, 0, null, null)

        /**
         * Return empty [Insets].
         */
        fun empty(): Insets = EMPTY

        /**
         * Insets of the system bars and the display cutout given to a window, with the side
         * of the navigation bar and of the cutout (the side with the largest inset, `null` if none).
         */
        fun from(windowInsets: WindowInsetsCompat): Insets {
            val bars = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            val nav = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
            return Insets(bars.left, bars.top, bars.right, bars.bottom,
                    sideOf(nav.left, nav.top, nav.right, nav.bottom),
                    sideOf(cutout.left, cutout.top, cutout.right, cutout.bottom))
        }

        // side with the largest inset, null if all are 0
        private fun sideOf(left: Int, top: Int, right: Int, bottom: Int): ScreenSide? {
            val sides = listOf(ScreenSide.LEFT to left, ScreenSide.TOP to top,
                    ScreenSide.RIGHT to right, ScreenSide.BOTTOM to bottom)
            val max = sides.maxByOrNull { it.second } ?: return null
            return if (max.second > 0) max.first else null
        }
    }

    /**
     * Compares all six fields; keep in step with hashCode when adding fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Insets) return false

        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        if (bottom != other.bottom) return false
        if (navigationBarSide != other.navigationBarSide) return false
        if (displayCutoutSide != other.displayCutoutSide) return false

        return true
    }

    /**
     * Built from the same six fields as equals, with a null side counted as 0.
     */
    override fun hashCode(): Int {
        var result = left
        result = 31 * result + top
        result = 31 * result + right
        result = 31 * result + bottom
        result = 31 * result + (navigationBarSide?.hashCode() ?: 0)
        result = 31 * result + (displayCutoutSide?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Insets(" +
                "left=$left, " +
                "top=$top, " +
                "right=$right, " +
                "bottom=$bottom, " +
                "navigationBarSide=$navigationBarSide, " +
                "displayCutoutSide=$displayCutoutSide" +
                ")"
    }
}
