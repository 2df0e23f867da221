package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.Space
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import app.BitmapCache
import app.Logger4
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toDrawable

object AndroidComponentsImpl {

    /**
     * Show message in the holder of the given item if it is currently displayed,
     * otherwise show it as a general message.
     *
     * @param rv reference widget
     * @param tag item the message belongs to
     * @param readableBytes message to show
     */
    fun showMessage(rv: RecyclerView,
                                  tag: Item,
                                  readableBytes: CharSequence) {
        // Only a SelectableAdapter can be searched; any other adapter skips straight to the
        // general message.
        val port = rv.adapter
        if (port is SelectableAdapter) {
            for (i in 0 until port.itemCount) {
                val m =  port.getItem(i, true)
                if (m == tag) {
                    // The first position holding an item equal to tag whose holder is a
                    // ToastHolder takes the message. Other holders don't stop the search, so later
                    // equal items are still tried.
                    val vh = rv.findViewHolderForAdapterPosition(i)
                    if (vh is ToastHolder) {
                        vh.messageView.show(readableBytes, 3000L)
                        return
                    }
                }
            }
        }

        // This is reached when no on-screen ToastHolder matched, including when the adapter is
        // empty.
        ErrorLogger.showMessage(readableBytes, ErrorLogger.Duration.LONG)
    }

    /**
     * Generate drawable for divider for RecyclerView.
     *
     * @return generated drawable
     */
    fun createDividerFullWidth(): Drawable = IconFactory.get(
            R.drawable.var_divider_hor_full_width
    ).build()

    /**
     * Set full width divider as item decoration for current RecyclerView.
     */
    fun setDividerFullWidth(rv: RecyclerView) {
        rv.addItemDecoration(
                Divider(1, createDividerFullWidth()))
    }

    /**
     * Generate drawable for divider for RecyclerView.
     *
     * @return generated drawable
     */
    fun createDividerListIcon(): Drawable = IconFactory.get(
            R.drawable.var_divider_hor_list_icon
    ).build()

    /**
     * Get drawable, that serves as symbol for items that can be dragged.
     *
     * @return Drawable to be painted, when item is a candidate for move
     */
    @Synchronized
    fun dragSymbolDrawable(): Drawable {
        // The tinted bitmap is built once and cached under this key. A later change of
        // AppColors.iconColor() is not picked up while the cache entry exists. @Synchronized keeps
        // two callers from both missing the cache and building it twice.
        val key = "DRAG_SYMBOL"

        // try find in cache
        BitmapCache.get(key)?.let {
            return it.toDrawable(AppContext.context.resources)
        }

        val bitmap = IconFactory.get(R.drawable.ic_drag_vertical)
                .tint(ThemeColors.iconColor())
                .build()
                .toBitmap()

        // store bitmap in cache
        BitmapCache.put(key, bitmap)

        return bitmap.toDrawable(AppContext.context.resources)
    }

    /**
     * Add empty space at the end of given ListView, that ensure to display
     * floating action button correctly.
     */
    fun insertSpaceForFab(lv: ListView) {
        // The space is only added to a list without footers, so repeated calls never stack several
        // spaces.
        if (lv.footerViewsCount != 0) {
            Logger4.d("insertSpaceForFab($lv), invalid list")
            return
        }

        // The footer is not selectable and carries no data.
        lv.addFooterView(createSpace(lv.context), null, false)
    }

    /**
     * Create empty space part across given context.
     * @param context context to use
     * @return view of empty space
     */
    fun createSpace(context: Context): View {
        return Space(context).apply {
            // A ListView footer needs AbsListView.LayoutParams. Its height equals the FAB layout
            // size, so the last row can scroll clear of the button.
            this.layoutParams = AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPx(R.dimen.floating_action_button_layout_size))
        }
    }

    /**
     * Enable or disable fast scroll at given ListView.
     *
     * @param listView ListView to be updated
     * @param enabled  `true` if fast scroll should be enabled
     */
    fun setFastScroll(listView: ListView, enabled: Boolean) {
        listView.isFastScrollEnabled = enabled

        // check if we should register listener for auto-hide fast scroller
        if (!enabled) {
            // This also clears any scroll listener set elsewhere, not only the ones installed
            // here.
            listView.setOnTouchListener(null)
            listView.setOnScrollListener(null)
            return
        }

        // Fast scroll stays visible until the first touch ends, then hides after a second.
        listView.setOnTouchListener(FastScrollTouchListener(listView))
    }

    /**
     * Shows fast scroller on touch and hides it again a second after the touch ends.
     */
    class FastScrollTouchListener(private val list: ListView) : View.OnTouchListener {

        private val handler: Handler = Handler(Looper.getMainLooper())

        private val resetRunnable = Runnable { resetFastScroll(list) }

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // A new touch cancels a pending hide, so touches less than a second apart keep
                    // the scroller visible.
                    handler.removeCallbacks(resetRunnable)
                    if (!list.isFastScrollEnabled) {
                        list.isFastScrollEnabled = true
                    }
                }
                MotionEvent.ACTION_UP -> handler.postDelayed(resetRunnable, 1000)
            }
            // Returning false leaves the event to the ListView's own scrolling and fast-scroll
            // handling.
            return false
        }

        private fun resetFastScroll(list: ListView) {
            list.isFastScrollEnabled = false
        }
    }

    /**
     * Set grid layout manager to the [RecyclerView], items marked as full span
     * take all spans.
     *
     * @param rv RecyclerView to be updated
     * @param spanCount number of spans
     * @param orientation layout orientation
     * @param reverseLayout when `true` layouts from end to start
     */
    fun setGridLayoutManager(rv: RecyclerView,
                             spanCount: Int,
                             orientation: Int = GridLayoutManager.VERTICAL,
                             reverseLayout: Boolean = false) {
        val manager = GridLayoutManager(rv.context, spanCount, orientation, reverseLayout)
        // The lookup reads the adapter on every call, so swapping the adapter later is still
        // honoured.
        manager.spanSizeLookup = SimpleSpanLookup(rv, spanCount)
        rv.layoutManager = manager
    }

    /**
     * Get grid layout manager for the [RecyclerView].
     *
     * @param context context of caller
     * @param spanCount number of spans
     * @param itemCount count of items, used to fill the last row
     * @param orientation layout orientation
     * @param reverseLayout when `true` layouts from end to start
     * @return get grid layout manager for the RecyclerView
     */
    fun createGridLayoutManager(context: Context,
                              spanCount: Int,
                              itemCount: Int,
                              orientation: Int,
                              reverseLayout: Boolean): GridLayoutManager {
        // spanCount must not be zero, or the modulo throws. Zero items count as evenly filled.
        return when {
            // items fill all rows, no custom span size lookup needed
            itemCount % spanCount == 0 -> GridLayoutManager(context, spanCount, orientation, reverseLayout)

            // otherwise we have to create some magic with spanSizeLookup
            // to ensure, that last row will be nicely filled with items
            else -> {
                val rowCount = (itemCount / spanCount)
                // With r = itemCount % spanCount, the grid gets spanCount * r spans. Example:
                // spanCount 3, itemCount 8 gives r 2, rowCount 2, 6 spans, sizes 2 and 3.
                val newSpanCount = spanCount * (itemCount % spanCount)
                val newSpanSizeLookupSmall = (newSpanCount / spanCount)
                val newSpanSizeLookupBig = (newSpanCount / (itemCount % spanCount))

                GridLayoutManager(context, newSpanCount, orientation, reverseLayout).also {
                    // Full rows get r spans each, so spanCount items fill 6 spans. The last row
                    // gets spanCount spans each, so its r items fill the row (2 items × 3).
                    it.spanSizeLookup = AdapterSpanLookup(
                            spanCount = spanCount,
                            rowCount = rowCount,
                            bigSpanSize = newSpanSizeLookupSmall,
                            smallSpanSize = newSpanSizeLookupBig)
                }
            }
        }
    }

    fun setSpanSize(rv: RecyclerView, isVertical: Boolean) {
        // nothing to do
    }

    /**
     * Span size lookup that gives all spans to items marked as full span
     * and a single span to other items.
     *
     * @param rv RecyclerView whose adapter provides the items
     * @param spanCount target of span count
     */
    class SimpleSpanLookup(private val rv: RecyclerView,
                           private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Without an ItemAdapter, or when no item is found, each position takes one span.
            val adapter = rv.adapter as? ItemAdapter
            val item = adapter?.findItem(position, true) as Item?
            return if (item != null && item.isFullSpan()) spanCount else 1
        }
    }

    /**
     * Default implementation of basic span size lookup with support of border cases in
     * which given items do not fill the last row.
     *
     * @param spanCount target of span count
     * @param rowCount count of fully filled rows
     * @param bigSpanSize span size that's used for items inside defined rows
     * @param smallSpanSize span size that's used for items in the last row
     */
    class AdapterSpanLookup(private val spanCount: Int,
                            private val rowCount: Int,
                            private val bigSpanSize: Int,
                            private val smallSpanSize: Int)
        : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                // Rows are counted with the original spanCount. Example: spanCount 3, rowCount 2
                // gives positions 0–5 the full-row size and later positions the last-row size.
                val row = position/spanCount
                return if (row < rowCount) bigSpanSize else smallSpanSize
            }
    }
}
