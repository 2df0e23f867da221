/*
 * Sets up drag-and-drop for RecyclerView items. attach, attachFull and attachSimple all go through
 * setupDrag, which picks the allowed drag directions and builds a DragItemHelper callback wrapped
 * in a DragHelper. setupDrag then gives that helper to the adapter and attaches it to the list.
 * bindTouch lets chosen views inside a row start a drag on touch down. The adapter passed in must
 * also be a DragAdapterImpl.
 */
package o

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import o.DragItemHelper.DragAdapterImpl
import o.DragItemHelper.DragSource

object DragAndDrop {

    /**
     * Allows vertical dragging only; dropTarget defaults to false.
     */
    fun <T, VH : RecyclerView.ViewHolder> attach(
        recyclerView: RecyclerView,
        adapter: DragAdapterProvider<T, VH>,
        dragSource: DragSource? = null,
        dropTarget: Boolean = false,
    ) = setupDrag(recyclerView, adapter, dragSource, ItemTouchHelper.UP or ItemTouchHelper.DOWN, dropTarget)

    /**
     * Allows all four directions and always enables dropTarget.
     */
    fun <T, VH : RecyclerView.ViewHolder> attachFull(
        recyclerView: RecyclerView,
        adapter: DragAdapterProvider<T, VH>,
        dragSource: DragSource?,
    ) = setupDrag(recyclerView, adapter, dragSource, ItemTouchHelper.UP or ItemTouchHelper.DOWN or
            ItemTouchHelper.START or ItemTouchHelper.END, dropTarget = true)

    private fun <T, VH : RecyclerView.ViewHolder> setupDrag(recyclerView: RecyclerView,
                                                            adapter: DragAdapterProvider<T, VH>,
                                                            dragSource: DragSource?,
                                                            dragDirs: Int,
                                                            dropTarget: Boolean) {
        // A drag helper already attached to this list means the setup ran more than once
        for (idx in recyclerView.itemDecorationCount - 1 downTo 0) {
            // Finding a DragHelper only logs a warning; the earlier helper stays and setup still
            // goes on.
            if (recyclerView.getItemDecorationAt(idx) is DragHelper) {
                DebugLog.w("setupAdapter(), incorrect usage of Drag&Drop system. Only single call 'setupAdapter' should be used")
            }
        }

        // Throws ClassCastException unless the adapter also implements DragAdapterImpl.
        val touchCallback = adapter as DragAdapterImpl
        val cb = DragItemHelper(touchCallback, dragSource, dragDirs, dropTarget)
        val itemTouch = DragHelper(cb)
        // The adapter receives the same helper instance that is then attached to the list.
        adapter.setDragHelper(itemTouch)
        itemTouch.attachTo(recyclerView)
    }

    fun bindTouch(dragHelper: DragHelper, holder: RecyclerView.ViewHolder, anchorViews: Array<View>) {
        // One listener is shared by all anchor views of this holder.
        val listener = View.OnTouchListener { _, event -> onTouch(dragHelper, holder, event) }

        for (anchorView in anchorViews) {
            anchorView.setOnTouchListener(listener)
        }
    }

    private fun onTouch(dragHelper: DragHelper, holder: RecyclerView.ViewHolder, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The drag starts on the first touch down, with no long-press delay.
                dragHelper.startDrag(holder)
            }
        }
        // Returning false leaves the event unconsumed, so the anchor view still handles it
        // normally.
        return false
    }

    fun <T, VH : RecyclerView.ViewHolder> attachSimple(recyclerView: RecyclerView,
                                                       provider: DragAdapterProvider<T, VH>,
                                                       dragSource: DragSource?) {
        // Same as attach with vertical drags and no drop target.
        attach(recyclerView, provider, dragSource, false)
    }

}
