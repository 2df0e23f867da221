package o

import android.content.Context
import android.view.View
import android.widget.PopupMenu

/** Id of a chosen menu item. */
class MenuAction(private val id: Long) {
    fun id(): Long = id
}

/** Events of menus, posted on the event bus. */
object MenuEvents {
    /** An item with [id] was chosen that its menu doesn't handle itself. */
    data class Action(val id: Long)
}

/** Pop-up menu of actions shown at [anchor]. */
class AddMenu(context: Context, anchor: View) {
    private val popup = PopupMenu(context, anchor)
    private var onItemClick: ((MenuAction) -> Boolean)? = null

    fun addItem(id: Long, titleRes: Int, iconRes: Int) {
        popup.menu.add(0, id.toInt(), popup.menu.size(), titleRes).setIcon(iconRes)
    }

    fun setOnItemClick(handler: (MenuAction) -> Boolean) {
        onItemClick = handler
    }

    fun show() {
        popup.setOnMenuItemClickListener { item -> onItemClick?.invoke(MenuAction(item.itemId.toLong())) ?: false }
        popup.show()
    }
}
