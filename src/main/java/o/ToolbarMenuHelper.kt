package o

import android.view.Menu
import android.view.MenuItem

/**
 * Puts the functions of [FunctionActions] in the menu of a screen's toolbar.
 */
object ToolbarMenuHelper {

    /**
     * Add a menu item for each registered function that [menu] doesn't hold yet, with its title
     * and its icon in the theme's icon color, shown in the toolbar while there is room.
     *
     * @param activity screen of the toolbar
     * @param menu menu of the toolbar
     */
    fun invoke(activity: BaseActivity, menu: Menu) {
        for ((id, action) in FunctionActions.getAll()) {
            if (menu.findItem(id) != null) {
                continue
            }
            val item = menu.add(Menu.NONE, id, Menu.NONE, activity.getString(action.titleRes))
            if (action.iconRes != 0) {
                item.icon = ImageBuilder.from(action.iconRes)
                        .tint(ThemeColors.current.getIconColor()).build()
            }
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }
}
