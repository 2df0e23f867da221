package o

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import androidx.core.content.ContextCompat

/**
 * Items of options menus.
 */
object MenuHelper {

    /**
     * Adds item [id] titled [titleRes] with icon [iconRes] to [menu]; [showAsAction] takes the
     * MenuItem.SHOW_AS_ACTION_* flags.
     */
    @JvmStatic
    fun addItem(menu: Menu, context: Context, id: Int, titleRes: Int, iconRes: Int, showAsAction: Int): MenuItem {
        val item = menu.add(Menu.NONE, id, Menu.NONE, titleRes)
        setIcon(item, context, iconRes)
        item.setShowAsAction(showAsAction)
        return item
    }

    /**
     * Adds sub-menu [id] titled [title] with icon [iconRes] to [menu]; [showAsAction] as in
     * [addItem].
     */
    @JvmStatic
    fun addSubMenu(menu: Menu, context: Context, id: Int, title: CharSequence, iconRes: Int, showAsAction: Int): SubMenu {
        val sub = menu.addSubMenu(Menu.NONE, id, Menu.NONE, title)
        setIcon(sub.item, context, iconRes)
        sub.item.setShowAsAction(showAsAction)
        return sub
    }

    private fun setIcon(item: MenuItem, context: Context, iconRes: Int) {
        if (iconRes != 0) {
            item.icon = ContextCompat.getDrawable(context, iconRes)
        }
    }
}
