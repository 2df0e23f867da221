package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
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
