package app

import androidx.compose.ui.unit.IntSize

/**
 * A text laid out in lines, as the last visible offset of a selection is looked up in it.
 */
interface IndexedLayout {

    /** True when the lines overflow the height the text was given. */
    fun hasFraction(): Boolean

    /** What the text was laid out from. */
    fun descriptor(): Descriptor

    /** Index of the line at the vertical position [y]. */
    fun fractionAt(y: Float): Int

    /** Size the text takes. */
    fun size(): IntSize

    /** Number of lines. */
    fun count(): Int

    /** Top of the line at [index]. */
    fun timeAt(index: Int): Float

    /** Offset of the text where the line at [index] ends; [visibleEnd] leaves out its trailing whitespace. */
    fun resolveIndex(index: Int, visibleEnd: Boolean): Int

    /** What a text was laid out from. */
    interface Descriptor {

        /** True when text past the given height is drawn, not cut off. */
        fun allowsOverflow(): Boolean
    }
}
