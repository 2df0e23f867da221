package o

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.dradenia.locus.core.R

/**
 * The help item of a screen's options menu: the help text of the screen's topic.
 */
object ModuleMenu {

    /** Adds the help item ([HelpButtons.ITEM_ID]) for [topic] to [menu]. */
    fun addMenuItem(activity: Activity, menu: Menu, topic: Int): MenuItem =
        menu.add(Menu.NONE, HelpButtons.ITEM_ID.toInt(), Menu.NONE, R.string.help)

    /** Shows the help of [topic]. */
    fun showMenu(activity: Activity, topic: Int) {
        HelpButtons.showHelp(activity, topic)
    }
}
