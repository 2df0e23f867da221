package o

import android.content.Context
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import common.CustomDialog

/**
 * Help of the dialogs: a "Help" item ([ITEM_ID]) in a dialog's menu, and the help text of a
 * topic (string "help_topic_<topic>") shown when it is chosen.
 */
object HelpButtons {

    /** ID of the help item of the menus. */
    const val ITEM_ID = 1365L

    /** Adds the help item to [menu]; the menu's action shows the help of [topic]. */
    fun addHelpItem(menu: PopupMenuEx, topic: Int) {
        menu.addItem(ITEM_ID, R.string.help)
    }

    /** Adds the help item ([R.id.menu_help]) to a screen's options [menu]; the screen shows the help of its topic. */
    fun addItems(context: Context, menu: android.view.Menu, topic: Int) {
        menu.add(android.view.Menu.NONE, R.id.menu_help, android.view.Menu.NONE, R.string.help)
    }

    /** Adds the help item to [toolbar]; choosing it shows the help of [topic]. */
    fun setupMenu(toolbar: ContentToolbar, topic: Int) {
        toolbar.addMenuItem(ITEM_ID.toInt(), R.drawable.ic_help) { showHelp(toolbar.context, topic) }
    }

    /** Shows the help text of [topic] (a note that there is none when it has no text). */
    fun showHelp(context: Context, topic: Int) {
        val res = context.resources.getIdentifier("help_topic_$topic", "string", context.packageName)
        CustomDialog.Builder(context, true)
            .setTitle(R.string.help)
            .setMessage(if (res != 0) res else R.string.help_topic_none)
            .setPositiveButton(R.string.ok, CustomDialog.CLOSE_LISTENER)
            .show()
    }
}
