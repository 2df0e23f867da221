package o

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

/**
 * Toolbar on top of a screen content built by [ContentBuilder]: a title and one navigation
 * action (back arrow or close cross).
 */
class ContentToolbar(context: Context) : Toolbar(context) {

    /** Sets the title from a string resource. */
    fun setTitleRes(@StringRes titleRes: Int) {
        setTitle(titleRes)
    }

    /** Shows the close icon that runs [action] when tapped (default dialog style). */
    fun setDefaultAction(action: () -> Unit) {
        setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        setNavigationOnClickListener { action() }
    }

    /** Shows the back arrow that runs [action] when tapped. */
    fun setAction(action: () -> Unit) {
        setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        setNavigationOnClickListener { action() }
    }

    // actions of the menu items by their ID
    private val menuActions = HashMap<Int, (View) -> Unit>()

    /** Shows the menu items of the toolbar. */
    fun showMenu() {
        menu.setGroupVisible(0, true)
    }

    /** Adds a menu item [id] shown as the icon [iconRes]; a tap runs [onClick] with the item's view. */
    fun addMenuItem(id: Int, @DrawableRes iconRes: Int, onClick: (View) -> Unit) {
        menu.add(0, id, menu.size(), "").setIcon(iconRes).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuActions[id] = onClick
        setOnMenuItemClickListener { item ->
            val action = menuActions[item.itemId] ?: return@setOnMenuItemClickListener false
            action(findViewById(item.itemId) ?: this)
            true
        }
    }

    /** Shows the back arrow; a tap goes back in the screen. */
    fun showBack() = setAction { (context as? android.app.Activity)?.onBackPressed() }

    /** Removes the menu items. */
    fun clearMenu() {
        menu.clear()
        menuActions.clear()
    }

    /** Adds the menu item [id] titled [titleRes] with the icon [iconRes]; a tap runs [listener]. */
    fun setMenu(id: Int, @StringRes titleRes: Int, @DrawableRes iconRes: Int, listener: View.OnClickListener) {
        addMenuItem(id, iconRes) { listener.onClick(it) }
        menu.findItem(id).setTitle(titleRes)
    }
}
