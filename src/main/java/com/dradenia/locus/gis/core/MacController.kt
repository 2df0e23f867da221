package com.dradenia.locus.gis.core

import android.view.Menu
import android.view.MenuItem
import com.dradenia.locus.features.mainActivity.components.stateUpdater
import o.BaseActivity

/**
 * Controller that takes over the toolbar menu of the main screen while a tool of the screen is
 * working: the top panel then shows the controller's items instead of its own.
 *
 * @param host the main screen
 */
class MacController(private val host: BaseActivity) {

    /**
     * Items of a tool for the toolbar.
     */
    interface Items {

        /** Adds the items of the tool to the [menu]. */
        fun fillMenu(menu: Menu)

        /** An item of the tool was selected. */
        fun onMenuItem(item: MenuItem)
    }

    // tool whose items the toolbar shows, null if none
    private var items: Items? = null

    /**
     * Sets the tool whose items the toolbar shows (`null` gives the toolbar back to the panels).
     */
    fun setItems(items: Items?) {
        this.items = items
        host.stateUpdater.update()
    }

    /**
     * True while a tool has the toolbar.
     */
    fun isEnabled(): Boolean = items != null

    /**
     * Adds the tool's items to the [menu].
     */
    fun fillMenu(menu: Menu) {
        items?.fillMenu(menu)
    }

    /**
     * Passes the selected [item] to the tool.
     */
    fun onMenuItem(item: MenuItem) {
        items?.onMenuItem(item)
    }
}
