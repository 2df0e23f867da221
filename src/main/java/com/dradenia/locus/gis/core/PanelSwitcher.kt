package com.dradenia.locus.gis.core

import android.view.View
import android.view.ViewGroup

/**
 * Switches the panels of the top of the main screen (the layout's `main_top`: toolbar, buttons
 * under it, dashboard, layout components): the panel switched to is shown.
 */
class PanelSwitcher {

    // container of the panels
    private var container: ViewGroup? = null

    /**
     * Index of the panel switched to last, -1 if none.
     */
    var current: Int = -1
        private set

    /**
     * Sets the container whose children are the panels.
     */
    fun attach(container: ViewGroup?) {
        this.container = container
    }

    /**
     * Shows the panel at [index].
     */
    fun switchTo(index: Int) {
        if (current != index) container?.getChildAt(current)?.visibility = View.GONE
        current = index
        container?.getChildAt(index)?.visibility = View.VISIBLE
    }
}
