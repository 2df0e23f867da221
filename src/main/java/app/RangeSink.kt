package app

/**
 * A text being edited, as the changes of a [RangeVisitor] see it: its length and its selection.
 */
interface RangeSink {

    /** Number of characters of the text. */
    fun length(): Int

    /** Selects the characters from start (inclusive) to end (exclusive). */
    fun setSelection(start: Int, end: Int)
}
