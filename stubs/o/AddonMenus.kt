/*
 * Stand-in for the add-ons (other installed apps) that put their own actions into the
 * application's menus, by the id of the screen that shows the menu: the add-on side (discovery of
 * the add-on apps and their actions) is not in this app's source. Called from the point dialog's
 * menu (SelectionPointDialog) and the GPS compass screen's options menu: no add-on is known, so no entry is added and nothing is opened.
 */
package o

import android.content.Context

object AddonMenus {

    /** Adds the add-ons' entries for the screen [sourceView] to [menu]: none are known. */
    fun addMenuItems(menu: ActionPopup, sourceView: Int) {
    }

    /** Opens the add-ons' screen for [sourceView]: none is known. */
    fun open(context: Context, sourceView: Int) {
    }

    /** Adds the add-ons' entries for the screen [sourceView] to the options [menu]: none are known. */
    fun addMenu(context: Context, menu: android.view.Menu, sourceView: Int) {
    }

    /** Opens the add-on's screen for [sourceView]: none is known. */
    fun openModule(context: Context, sourceView: Int) {
    }
}
