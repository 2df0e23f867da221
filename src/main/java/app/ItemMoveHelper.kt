package app

/**
 * Moving of list rows by drag.
 */
object ItemMoveHelper {

    /**
     * Adapter whose rows can be moved: the row at [startIndex] moves to [endIndex]. It serves as
     * the move listener of an [ItemMoveCallback].
     */
    interface SwapAdapter : ItemMoveCallback.OnMoveListener {
        fun swapItems(startIndex: Int, endIndex: Int)

        override fun onMove(fromPosition: Int, toPosition: Int) = swapItems(fromPosition, toPosition)
    }
}
