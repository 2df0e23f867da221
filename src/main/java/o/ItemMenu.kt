package o

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu

/**
 * Popup menu of a list row, shown at [anchor].
 */
class ItemMenu(context: Context, anchor: View) {

    private val popup = PopupMenu(context, anchor)

    /** Adds an item with [id], title [titleRes] and icon [iconRes]; returns it to set it up further. */
    fun addItem(id: Long, titleRes: Int, iconRes: Int): MenuItem =
        popup.menu.add(0, id.toInt(), popup.menu.size(), titleRes).setIcon(iconRes)

    /** [listener] gets the chosen item; its result tells whether the choice was handled. */
    fun setOnSelectListener(listener: (MenuItem) -> Boolean) {
        popup.setOnMenuItemClickListener { listener(it) }
    }

    fun show() = popup.show()
}
