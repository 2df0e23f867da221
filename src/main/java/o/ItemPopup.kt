package o

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu

/**
 * Popup menu of actions for one list item, anchored at its view.
 */
class ItemPopup(private val context: Context, anchor: View) {

    /** The chosen action: [value] is its ID. */
    class Choice(private val id: Long) {
        fun value(): Long = id
    }

    private val popup = PopupMenu(context, anchor)
    private var onClick: ((Choice) -> Boolean)? = null

    /** Adds action [id] titled [titleRes] (icon [iconRes]). */
    fun setTitle(id: Long, titleRes: Int, iconRes: Int): ItemPopup {
        popup.menu.add(0, id.toInt(), 0, titleRes).also {
            if (iconRes != 0) it.icon = androidx.core.content.ContextCompat.getDrawable(context, iconRes)
        }
        return this
    }

    /** [listener] is called with the chosen action. */
    fun setOnClick(listener: (Choice) -> Boolean): ItemPopup {
        onClick = listener
        return this
    }

    fun show() {
        popup.setOnMenuItemClickListener { item -> onClick?.invoke(Choice(item.itemId.toLong())) ?: false }
        popup.show()
    }
}
