package o

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout

/**
 * A menu of items in a grid of [columns] columns, each row [lineHeight] px high; a subclass
 * gives the items ([createItems]) and the view of each ([createItemView]).
 *
 * @param scrollable unused here: the grid is put in the dialog's content, which scrolls
 */
abstract class GridMenu(
    private val activity: Activity?,
    private val lineHeight: Int,
    private val columns: Int,
    @Suppress("UNUSED_PARAMETER") scrollable: Boolean
) {

    /** One item of the menu: its [id] and [title]. */
    class GridMenuItem(@JvmField val id: Long, @JvmField val title: String)

    private var itemPadding = 0

    private var view: LinearLayout? = null

    abstract fun createItems(): List<GridMenuItem>

    abstract fun onItemClicked(view: View, item: GridMenuItem)

    abstract fun createItemView(item: GridMenuItem, container: LinearLayout): View

    abstract fun onItemsChanged(items: List<GridMenuItem>)

    fun setItemPadding(padding: Int) {
        itemPadding = padding
    }

    /** The grid's view, filled with the items on first call. */
    fun getView(): View = view ?: LinearLayout(activity).also {
        it.orientation = LinearLayout.VERTICAL
        view = it
        refresh()
    }

    /** Fills the grid again with the items [createItems] gives now. */
    fun refresh() {
        val grid = view ?: return
        grid.removeAllViews()
        val items = createItems()
        onItemsChanged(items)
        var row: LinearLayout? = null
        items.forEachIndexed { index, item ->
            if (index % columns == 0) {
                row = LinearLayout(activity).also { grid.addView(it) }
            }
            val cell = createItemView(item, row!!)
            cell.setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
            row!!.addView(cell, LinearLayout.LayoutParams(0, lineHeight, 1f))
        }
    }

    /** A button of the grid with [icon] above [title]. */
    fun createItemButton(container: LinearLayout, title: String, icon: Drawable?): MenuItemView =
        MenuItemView(container.context).apply {
            setTitle(title)
            setIcon(icon)
        }
}
