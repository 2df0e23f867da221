package o

import android.view.View
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.dradenia.locus.features.search.base.MvpSearchFragment

/** Shows the tools menu of a result list. */
object PopupMenuHelper {

    private const val ITEM_SORT_BY_NAME = 1L
    private const val ITEM_SORT_BY_DISTANCE = 2L

    // screen whose results the menu shown last acts on
    private var target: Any? = null

    /**
     * Shows [menu] for the results in [list] of [screen] (the screen the menu's items act on).
     */
    fun show(list: View, menu: PopupMenuEx, screen: Any?) {
        target = screen
        menu.show()
    }

    /** Adds the items of the results' tools: sort the results by name or by distance. */
    @JvmStatic
    fun addItems(menu: PopupMenuEx) {
        menu.addItem(ITEM_SORT_BY_NAME, R.string.sort_by_name)
        menu.addItem(ITEM_SORT_BY_DISTANCE, R.string.sort_by_distance)
    }

    /** Adds the action of the items of [addItems]: the shown results are sorted again. */
    @JvmStatic
    fun addActions(menu: PopupMenuEx) {
        menu.addAction { item ->
            val screen = target as? MvpSearchFragment<*> ?: return@addAction false
            when (item.id) {
                ITEM_SORT_BY_NAME -> screen.sortResults(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
                ITEM_SORT_BY_DISTANCE -> {
                    val from = screen.searchLocation ?: return@addAction false
                    screen.sortResults(compareBy { it.location?.distanceTo(from) ?: Float.MAX_VALUE })
                }
                else -> return@addAction false
            }
            true
        }
    }

    /** The results' tools menu in parts: titles, their action, and the filters. */
    object PopupMenuItems {

        /** Adds the item that sorts the results by their titles. */
        @JvmStatic
        fun addTitleItems(menu: PopupMenuEx) {
            menu.addItem(ITEM_SORT_BY_NAME, R.string.sort_by_name)
        }

        /** Adds the action of the items (see [addActions]). */
        @JvmStatic
        fun addActionItems(menu: PopupMenuEx) = addActions(menu)

        /** Puts the distance from [location] of each point (a [Waypoint] value) of [results] beside its title. */
        @JvmStatic
        fun addResults(results: List<SpinnerItem>, location: Location2) {
            for (item in results) {
                val point = (item.value as? Waypoint)?.location ?: continue
                item.setTitleInfo(DisplayFormatter.distance().format(location.distanceTo(point).toDouble(), false))
            }
        }

        /** Adds the item that sorts the results by their distance. */
        @JvmStatic
        fun addFilterItems(menu: PopupMenuEx) {
            menu.addItem(ITEM_SORT_BY_DISTANCE, R.string.sort_by_distance)
        }
    }
}
