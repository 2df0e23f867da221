package o

import android.content.Context
import android.view.Menu
import android.view.MenuItem

/**
 * Adding items to a screen's options menu.
 */
object MenuItems {

    /**
     * Adds the item [id] titled [titleRes] with the icon [iconRes] to [menu], shown in the
     * toolbar as [showAsAction] says ([MenuItem.SHOW_AS_ACTION_ALWAYS] ...).
     */
    fun add(menu: Menu, ctx: Context, id: Int, titleRes: Int, iconRes: Int, showAsAction: Int): MenuItem {
        val item = menu.add(Menu.NONE, id, Menu.NONE, ctx.getString(titleRes))
        item.setIcon(iconRes)
        item.setShowAsAction(showAsAction)
        return item
    }

    /** Same as [add] with the title [title] as text. */
    fun add(menu: Menu, ctx: Context, id: Int, title: CharSequence, iconRes: Int, showAsAction: Int): MenuItem {
        val item = menu.add(Menu.NONE, id, Menu.NONE, title)
        item.setIcon(iconRes)
        item.setShowAsAction(showAsAction)
        return item
    }
}

/**
 * Puts [fragment] in the view [containerId] of the screen, in place of what it held.
 */
fun BaseActivity.replaceFragment(containerId: Int, fragment: androidx.fragment.app.Fragment) {
    supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commit()
}
