package o

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.ActionListProvider
import app.Logger4
import com.dradenia.locus.core.R

/** Dialogs that pick an action of [MenuRegistry] for a menu or panel. */
object ActionDialogs {

    /** Asked which actions the target already holds and told of the picked one. */
    interface Listener {
        fun hasAction(id: Long): Boolean
        fun onActionSelected(newAction: Action): Boolean
    }

    /**
     * Lists on [act] the registered actions that [listener] does not hold yet, for the menu
     * [type]; the picked one goes to [listener].
     */
    fun show(act: Activity?, type: ActionListProvider.MenuType, listener: Listener) {
        if (act == null) {
            Logger4.w("ActionDialogs", "show($type), no screen")
            return
        }
        val actions = ScreenOpener.getActions(MenuRegistry.ids().toMutableList())
            .filter { !listener.hasAction(it.id) }
        val titles = actions.map { act.getString(it.item.titleRes) as CharSequence }.toTypedArray()
        AlertDialog.Builder(act)
            .setItems(titles) { _, which -> listener.onActionSelected(actions[which]) }
            .show()
    }

    /**
     * ID of the action that starts the application's activity [className] of [packageName],
     * registered at the first call; -1 if the names are missing.
     */
    fun getCustomAppActionId(packageName: String?, className: String?): Long {
        if (packageName.isNullOrEmpty() || className.isNullOrEmpty()) {
            Logger4.w("ActionDialogs", "getCustomAppActionId($packageName, $className), no application")
            return -1L
        }
        val key = "app:$packageName/$className"
        MenuRegistry.find(key)?.let { item -> MenuRegistry.idOf(item)?.let { return it } }
        val id = maxOf(CUSTOM_APP_ID_START, (MenuRegistry.ids().maxOrNull() ?: 0L) + 1L)
        MenuRegistry.register(id, MainMenuItem(key, R.string.add_link_program, 0,
            object : MainMenuItem.ActionHandler {
                override fun onAction(activity: CoreActivity, view: android.view.View?,
                                      action: UiAction, extraParams: android.os.Bundle?) {
                    activity.startActivity(Intent().setClassName(packageName, className)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }))
        return id
    }

    /** IDs of actions of other applications start here, above the app's own. */
    private const val CUSTOM_APP_ID_START = 1_000_000L
}
