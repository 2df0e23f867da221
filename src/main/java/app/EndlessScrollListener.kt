package app

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Scroll listener that triggers paging when the last visible item is close enough (by threshold)
 * to the end of the currently loaded content.
 */
internal abstract class EndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager) : RecyclerView.OnScrollListener() {
    private var threshold = when (layoutManager) {
        is GridLayoutManager -> layoutManager.spanCount
        is StaggeredGridLayoutManager -> layoutManager.spanCount
        else -> 1
    } * 5

    private var previousPosition = 0
    private var currentPage = 0
    private var armed = true

    private var startingPage = 0

    /**
     * Callback is executed when it is assumed that a new
     * block is needed based on the threshold and `currentPage`.
     *
     * @param page   value of current page that should be loaded.
     * @param position   value reported by the layout manager at the moment of trigger
     * @param view   provided as parameter to allow actual data fetch.
     */
    abstract fun onPageReached(page: Int, position: Int, view: RecyclerView)

    /**
     * Returns 0 for an empty array. Otherwise it returns the largest element, even when all are
     * negative: [4, -1, 7] gives 7.
     */
    private fun IntArray.maxValue(): Int {
        var maxValue = 0
        for (i in indices) {
            if (i == 0) {
                maxValue = this[i]
            } else if (this[i] > maxValue) {
                maxValue = this[i]
            }
        }
        return maxValue
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val position = layoutManager.itemCount

        // Other manager types report 0, so paging fires only while position stays below threshold.
        val lastVisiblePosition = when (layoutManager) {
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxValue()
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> 0
        }

        // when the value drops, reset page counter
        if (position < previousPosition) {
            // The page counter restarts on every drop, but re-arming happens only once the
            // position reaches zero.
            currentPage = startingPage
            previousPosition = position

            if (position == 0) {
                armed = true
            }
        }

        // wait until user starts scrolling after content is recycled
        if (armed && position > previousPosition) {
            armed = false
            previousPosition = position
        }

        // trigger only once per block of items until new content is received
        if (!armed && (lastVisiblePosition + threshold) > position) {
            // Incremented before the callback, so the first page passed is 1. Re-arming follows
            // whatever the callback does, so nothing fires again until the position grows.
            currentPage++

            // call paging
            onPageReached(currentPage, position, view)

            // wait for new content
            armed = true
        }
    }
}
