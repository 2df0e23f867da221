package app

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Scroll listener that triggers paging when the last or first visible item approaches the edge of the
 * currently loaded content.
 */
internal class PagingScrollListener(
    val layoutManager: RecyclerView.LayoutManager,
    private val direction: ScrollDirection,
    private val listener: (page: Int, position: Int, view: RecyclerView) -> Boolean
) : RecyclerView.OnScrollListener() {

    /**
     * Scrolling direction where paging should be triggered, relative to the loaded content edge.
     */
    enum class ScrollDirection {
        SCROLL_UP,
        SCROLL_DOWN;

        val isUp: Boolean get() = this == SCROLL_UP
        val isDown: Boolean get() = this == SCROLL_DOWN
    }

    /**
     * Scales the value from the grid manager, or 1 for other managers, by 5. A value of 3 from
     * read() gives a threshold of 15 items.
     */
    private val threshold = when (val manager = layoutManager) {
        is GridLayoutManager -> manager.spanCount
        is StaggeredGridLayoutManager -> manager.spanCount
        else -> 1
    } * 5

    /**
     * Any other manager type makes construction throw. Staggered grids use the largest reported
     * position, or 0 when the array is empty.
     */
    private val lastVisiblePosition: () -> Int = when (layoutManager) {
        is LinearLayoutManager -> layoutManager::findLastVisibleItemPosition
        is GridLayoutManager -> layoutManager::findLastVisibleItemPosition
        is StaggeredGridLayoutManager -> {
            { layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: 0 }
        }
        else -> throw IllegalArgumentException("Unsupported RecyclerView LayoutManager ${layoutManager::class}")
    }

    /**
     * Staggered grids use the smallest reported position, or 0 when the array is empty.
     */
    private val firstVisiblePosition: () -> Int = when (layoutManager) {
        is LinearLayoutManager -> layoutManager::findFirstVisibleItemPosition
        is GridLayoutManager -> layoutManager::findFirstVisibleItemPosition
        is StaggeredGridLayoutManager -> {
            { layoutManager.findFirstVisibleItemPositions(null).minOrNull() ?: 0 }
        }
        else -> throw IllegalArgumentException("Unsupported RecyclerView LayoutManager ${layoutManager::class}")
    }

    private var previousPosition = 0
    private var pageCount = 0
    /**
     * While armed, nothing fires. This clears once the position grows past previousPosition or
     * disarm() is called.
     */
    private var armed = true

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val position = layoutManager.itemCount

        // When the value drops below the previous one, remember it and reset completely once it reaches zero.
        if (position < previousPosition) {
            previousPosition = position
            if (position == 0) {
                reset()
            }
        }

        // Wait until user starts scrolling after the content is reset.
        if (armed && position > previousPosition) {
            armed = false
            previousPosition = position
        }

        // Trigger only once per block of items until new content is received.
        if (shouldTrigger(position)) {
            fire(position, view)
        }
    }

    private fun shouldTrigger(position: Int): Boolean {
        // With threshold 5 and position 40, scrolling down fires once the last visible item
        // reaches 36 (36 + 5 > 40). Scrolling up fires while the first visible item is below 5.
        return !armed && (
            (direction.isDown && lastVisiblePosition() + threshold > position) ||
                (direction.isUp && firstVisiblePosition() - threshold < 0)
            )
    }

    fun reset() {
        pageCount = 0
        previousPosition = 0
        armed = true
    }

    fun disarm() {
        armed = false
    }

    private fun fire(position: Int, view: RecyclerView) {
        // The first page passed is 1. A false result keeps the listener disarmed, so the next
        // scroll event retries the same page.
        if (listener((pageCount + 1), position, view)) {
            armed = true
            pageCount++
        }
    }
}
