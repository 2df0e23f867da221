package o

import android.view.View
import android.widget.PopupMenu

/**
 * Choices the user makes among items of the main map's selection.
 */
object MapSelectionHandler {

    /**
     * Lets the user pick one of several points of the selection for the guide.
     */
    object Selector {

        /**
         * Shows [items] (by name, else by number) in a menu at [anchor]; the picked point becomes
         * the guide's target.
         */
        fun select(host: BaseActivity, anchor: View, items: List<RoutePoint>) {
            if (items.isEmpty()) {
                return
            }
            val menu = PopupMenu(anchor.context, anchor)
            items.forEachIndexed { i, point ->
                menu.menu.add(0, i, i, point.name.ifEmpty { (i + 1).toString() })
            }
            menu.setOnMenuItemClickListener { item ->
                AppContext.session().guideTo(items[item.itemId])
                true
            }
            menu.show()
        }
    }
}
