package o

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu

/**
 * Menu of the guidance panel, opened over [anchor].
 */
class GuidanceMenu(context: Context, anchor: View) {

    private val popup = PopupMenu(context, anchor)

    // actions by item id
    private val actions = HashMap<Int, () -> Boolean>()

    init {
        popup.setOnMenuItemClickListener { item ->
            actions[item.itemId]?.invoke() ?: false
        }
    }

    /**
     * Adds an item; [action] runs when it is chosen and returns true when it handled the choice.
     */
    fun addItem(id: Long, titleRes: Int, iconRes: Int, action: () -> Boolean) {
        popup.menu.add(0, id.toInt(), popup.menu.size(), titleRes).setIcon(iconRes)
        actions[id.toInt()] = action
    }

    fun show() {
        popup.show()
    }
}
