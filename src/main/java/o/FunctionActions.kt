package o

import android.view.View

/**
 * Functions of the app that a screen's toolbar offers as menu items, each under the ID of its menu
 * item. A variant of the app registers its functions here; [ToolbarMenuHelper] puts them in the
 * toolbar's menu and the screen starts the one of a selected item.
 */
object FunctionActions {

    /**
     * A function started from a menu item.
     */
    interface Action {

        /** Resource ID of the title of the menu item. */
        val titleRes: Int

        /** Resource ID of the icon of the menu item, `0` for none. */
        val iconRes: Int

        /**
         * Start the function.
         *
         * @param activity screen the function is started from
         * @param view view of the menu item, `null` if it has none
         * @param source place of the user interface it is started from
         */
        fun launch(activity: CustomActivity, view: View?, source: UiAction)
    }

    // registered functions by menu item ID, in the order of registration
    private val actions = LinkedHashMap<Int, Action>()

    /**
     * Register [action] under menu item [id] (replacing one registered before under it).
     */
    fun register(id: Int, action: Action) {
        synchronized(actions) {
            actions[id] = action
        }
    }

    /**
     * Function registered under menu item [id], `null` if none.
     */
    fun findAction(id: Int): Action? {
        synchronized(actions) {
            return actions[id]
        }
    }

    /**
     * All registered functions by menu item ID, in the order of registration.
     */
    fun getAll(): Map<Int, Action> {
        synchronized(actions) {
            return LinkedHashMap(actions)
        }
    }
}
