package o

import android.content.Context
import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.widget.Button
import android.widget.TextView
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

    /** Id of the confirm item of a screen's options menu. */
    const val ITEM_CONFIRM = 1401

    /** Id of the discard item of a screen's options menu. */
    const val ITEM_DISCARD = 1400

    /** Adds the confirm item titled [title], shown as an action. */
    @JvmStatic
    fun addConfirmItem(context: Context, menu: Menu, title: CharSequence): MenuItem {
        val item = menu.add(Menu.NONE, ITEM_CONFIRM, Menu.NONE, title)
        setIcon(item, context, com.dradenia.locus.core.R.drawable.ic_ok)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return item
    }

    /** Adds the discard item titled [titleRes], in the overflow. */
    @JvmStatic
    fun addDiscardItem(context: Context, menu: Menu, titleRes: Int): MenuItem {
        val item = menu.add(Menu.NONE, ITEM_DISCARD, Menu.NONE, titleRes)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        return item
    }

    /**
     * Adds the action item [text] shown as text in the action bar (the point screen's save,
     * [ITEM_CONFIRM], as its options handler reads it). @return the text view of the item
     */
    @JvmStatic
    fun addActionText(activity: Activity, menu: Menu, text: CharSequence): TextView {
        val item = menu.add(Menu.NONE, ITEM_CONFIRM, Menu.NONE, text)
        val view = TextView(activity)
        view.text = text
        view.setPadding(24, 0, 24, 0)
        view.setOnClickListener { activity.onOptionsItemSelected(item) }
        item.actionView = view
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return view
    }

    /** Adds the item [titleRes] to the overflow (the point screen's discard, [ITEM_DISCARD]). */
    @JvmStatic
    fun addMenuItem(activity: Activity, menu: Menu, titleRes: Int): MenuItem =
        menu.add(Menu.NONE, ITEM_DISCARD, Menu.NONE, titleRes)

    /** Adds item [id] titled [titleRes] with icon [iconRes] to [menu]; [showAsAction] as in [addItem]. */
    @JvmStatic
    fun addMenuItem(menu: Menu, context: Context, id: Int, titleRes: Int, iconRes: Int, showAsAction: Int): MenuItem =
        addItem(menu, context, id, context.getString(titleRes), iconRes, showAsAction)

    /** Adds item [id] titled [title] with icon [iconRes] to [menu]; [showAsAction] as in [addItem]. */
    @JvmStatic
    fun addItem(menu: Menu, context: Context, id: Int, title: CharSequence, iconRes: Int, showAsAction: Int): MenuItem {
        val item = menu.add(Menu.NONE, id, Menu.NONE, title)
        setIcon(item, context, iconRes)
        item.setShowAsAction(showAsAction)
        return item
    }

    /** Adds item [id] shown in the action bar as a button with [text] in [textColor]. @return the button */
    @JvmStatic
    fun addTextItem(menu: Menu, textColor: Int, id: Int, text: CharSequence): Button {
        val item = menu.add(Menu.NONE, id, Menu.NONE, text)
        val button = Button(AppContext.get(), null, android.R.attr.borderlessButtonStyle)
        button.text = text
        button.setTextColor(textColor)
        item.actionView = button
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return button
    }
}
