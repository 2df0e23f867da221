package o

import android.content.Context
import android.os.Build
import android.view.Menu
import android.view.View
import android.widget.PopupMenu

/**
 * Small menu of actions that opens at [anchorView]: items with an id, a title and an icon; a click on
 * an item is told to the listener.
 */
class ActionPopup(private val context: Context, private val anchorView: View) {

    /**
     * One action of the menu; a disabled one is shown but can't be clicked.
     */
    class Item(val id: Long, val title: CharSequence, val iconRes: Int) {
        var isEnabled: Boolean = true
    }

    private val items = ArrayList<Item>()

    private var listener: ((Item) -> Boolean)? = null

    /**
     * Adds the action [id] with the title [titleResId] and the icon [icResId].
     */
    fun addItem(id: Long, titleResId: Int, icResId: Int): Item =
        Item(id, context.getString(titleResId), icResId).also { items.add(it) }

    /**
     * [listener] hears the clicked item and answers whether it handled it.
     */
    fun setOnItemClickListener(listener: (Item) -> Boolean) {
        this.listener = listener
    }

    /**
     * Opens the menu at the anchor.
     */
    fun show() {
        val popup = PopupMenu(context, anchorView)
        items.forEachIndexed { index, item ->
            popup.menu.add(Menu.NONE, index, index, item.title)
                .setIcon(item.iconRes)
                .setEnabled(item.isEnabled)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popup.setForceShowIcon(true)
        }
        popup.setOnMenuItemClickListener { menuItem ->
            val item = items.getOrNull(menuItem.itemId) ?: return@setOnMenuItemClickListener false
            listener?.invoke(item) ?: false
        }
        popup.show()
        this.popup = popup
    }

    /**
     * Adds the action [id]; [onClick] runs when it is clicked and answers whether it handled it.
     */
    fun addItem(id: Long, titleRes: Int, iconRes: Int, onClick: () -> Boolean): Item {
        val item = addItem(id, titleRes, iconRes)
        val before = listener
        listener = { if (it === item) onClick() else before?.invoke(it) ?: false }
        return item
    }

    /** Same as [addItem] with the title [title]. */
    fun addItem(id: Long, title: CharSequence, iconRes: Int, onClick: () -> Boolean): Item {
        val item = Item(id, title, iconRes).also { items.add(it) }
        val before = listener
        listener = { if (it === item) onClick() else before?.invoke(it) ?: false }
        return item
    }

    /** Closes the menu opened by [show]. */
    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    private var popup: PopupMenu? = null

    /** Same as [addItem] with a click action. */
    fun addAction(id: Long, titleRes: Int, iconRes: Int, onClick: () -> Boolean): Item =
        addItem(id, titleRes, iconRes, onClick)
}
