package app

/**
 * Moving of list rows by drag.
 */
object ItemMoveHelper {

    /**
     * Adapter whose rows can be moved: the row at [startIndex] moves to [endIndex].
     */
    interface SwapAdapter {
        fun swapItems(startIndex: Int, endIndex: Int)
    }
}
