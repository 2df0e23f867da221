package o

import android.app.Activity
import android.view.View

/**
 * Which tabs (pages by their IDs) a screen shows.
 */
open class TabVisibility(val activity: Activity) {

    /**
     * @return `true` when the tab with [tabId] is shown; by default every tab is shown
     */
    open fun isVisible(tabId: Long): Boolean = true

    /** Hides [view] (a page's actions) where this screen shows none; by default it stays shown. */
    open fun hide(view: View) {}

    /**
     * Creates the [TabVisibility] of a screen.
     */
    open class Factory {
        open fun create(activity: Activity): TabVisibility = TabVisibility(activity)
    }
}
