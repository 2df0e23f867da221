package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of [ListItem] rows shown in a [RecyclerView] (see [ItemListAdapter]). [setup] runs on
 * the new list, where the caller sets its rows and listeners.
 */
class ItemListView @JvmOverloads constructor(
    context: Context,
    setup: ((ItemListView) -> Unit)? = null
) {

    private val adapter = ItemListAdapter(context)

    private val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@ItemListView.adapter
    }

    init {
        setup?.invoke(this)
    }

    fun setItems(items: List<ListItem>) {
        adapter.setItems(items)
    }

    private var pendingItems: List<ListItem> = emptyList()
    private var pendingPosition = 0

    /**
     * Rows that [build] shows, scrolled to the row at [position]; with [useDownTransition] the
     * rows slide in from above.
     */
    fun setItems(items: List<ListItem>, position: Int, useDownTransition: Boolean) {
        pendingItems = items
        pendingPosition = position
        recyclerView.layoutAnimation = if (!useDownTransition) null else LayoutAnimationController(
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f).apply { duration = 200L })
    }

    /** The rows [ItemListAdapter.Listener.isVisible] lets show, and a tap on a row goes to it. */
    fun setListener(listener: ItemListAdapter.Listener) {
        adapter.listener = listener
    }

    /** Shows the rows given to [setItems] that the listener lets show. */
    fun build() {
        val listener = adapter.listener
        adapter.setItems(pendingItems.filter { listener?.isVisible(it) ?: true })
        recyclerView.scrollToPosition(pendingPosition)
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /** View to put in a layout. */
    fun createView(): View = recyclerView

    /** Rows with less padding. */
    fun setCompactMode() {
        adapter.compact = true
    }

    /** The list takes the whole width of its parent. */
    fun setFullWidth() {
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setOnItemClickListener(callback: ItemListAdapter.Callback) {
        adapter.setCallback(callback)
    }

    fun getAdapter(): ItemListAdapter = adapter

    /** View to put in a layout. */
    fun getView(): View = recyclerView

    /** The view to put in a layout and the list inside it (here the same view). */
    fun createViews(): Pair<View, RecyclerView> = Pair(recyclerView, recyclerView)
}
