package app

import o.ColorHelper
import o.ThemeColors

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * ItemTouchHelper callback that allows reordering items by dragging.
 */
class ItemMoveCallback(
    private val moveListener: OnMoveListener,
    private val swipeListener: SwipeListener?,
    private val dragFlags: Int,
    private val longPressDragEnabled: Boolean,
) : ItemTouchHelper.Callback() {
    interface OnMoveListener {
        fun onMove(fromPosition: Int, toPosition: Int)
    }

    /**
     * Optional callbacks that decide whether a move is kept,
     * and tell the user when an item has been released.
     */
    interface SwipeListener {
        /**
         * Called when a dragged item is released at a new position.
         * @param fromPos the initial position of the item.
         * @param toPos the new position of the item.
         * @return true to keep the move and false to revert it.
         */
        fun canSwap(fromPos: Int, toPos: Int): Boolean

        /**
         * Called when an item is being released.
         * @param pos the position of the item.
         * @param view the view associated with the released item.
         * @param swiped true if the item has been dragged over other items and false otherwise.
         */
        fun onItemReleased(pos: Int, view: View, swiped: Boolean) {
        }
    }

    /**
     * Set by any onMove during the current drag and passed to onItemReleased as swiped. Reset in
     * clearView.
     */
    private var moved = false
    /**
     * -1 means no move has been recorded since the last clearView. fromPos holds the first source
     * of the drag and toPos the latest target.
     */
    private var fromPos = -1
    private var toPos = -1

    /**
     * Swipe flags are 0, so ItemTouchHelper never reports a swipe and onSwiped does nothing.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder) =
        makeMovementFlags(dragFlags, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
        val fromPos = viewHolder.adapterPosition
        val toPos = target.adapterPosition
        // Only the first step of a drag sets fromPos, so a drag through rows 2→3→4 is judged as
        // 2→4.
        if (this.fromPos == -1) {
            this.fromPos = fromPos
        }
        this.toPos = toPos
        // The adapter is moved on every step. Returning true tells ItemTouchHelper the move
        // happened.
        moveListener.onMove(fromPos, toPos)
        moved = true
        return true
    }

    override fun isLongPressDragEnabled() = longPressDragEnabled

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        // Swiping is disabled, so there is nothing to do.
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        // The highlight is drawn only while the user holds the item. The settle animation after
        // release skips it.
        if (isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            val view = viewHolder.itemView
            // save/restore keeps the clip and translate from affecting super's drawing and other
            // children.
            c.save()
            // Clips to the item's shifted bounds so drawColor fills only the dragged row.
            c.clipRect(
                view.left + dX,
                view.top + dY,
                view.right + dX,
                view.bottom + dY,
            )
            c.translate(
                view.left + dX,
                view.top + dY,
            )
            // An alpha of 150 out of 255 leaves the highlight partly transparent.
            c.drawColor(
                ColorHelper.withAlpha(
                    ThemeColors.highlightColor(),
                    150,
                ),
            )
            c.restore()
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        val fromPos = fromPos
        val toPos = toPos
        if (fromPos != -1 && toPos != -1) {
            if (fromPos != toPos) {
                // The position has changed; revert the move if it isn't allowed.
                if (!isSwappable(fromPos, toPos)) {
                    // Moves the item straight from its final position back to the first one.
                    moveListener.onMove(toPos, fromPos)
                }
            } else {
                // The position hasn't changed so simply release the item.
                notifyReleased(fromPos, viewHolder.itemView)
            }
        } else {
            // No move was recorded, so the holder's current position is reported. A kept or
            // reverted move never reaches onItemReleased.
            notifyReleased(viewHolder.adapterPosition, viewHolder.itemView)
        }

        // Reset state variables.
        this.fromPos = -1
        this.toPos = -1
        moved = false
    }

    private fun isSwappable(fromPos: Int, toPos: Int): Boolean {
        // Without a listener, every move is kept.
        return swipeListener?.canSwap(fromPos, toPos) ?: true
    }

    private fun notifyReleased(pos: Int, view: View) {
        swipeListener?.onItemReleased(pos, view, moved)
    }
}
