package o

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.Logger4

/**
 * Actions of the app by their numeric ID: the one table through which menus, buttons, keys and
 * outside tasks start an action or open a screen by its ID. A variant of the app registers its
 * actions here (see GisMenuItems: 10301 projects, 10302 measuring, 10303 layers of the project,
 * 10304 new project, 10306 GNSS manager).
 */
object MenuRegistry {

    // registered actions by ID, in the order of registration
    private val items = LinkedHashMap<Long, MainMenuItem>()

    /**
     * Register [item] under [id], replacing one registered before under it.
     */
    fun register(id: Long, item: MainMenuItem) {
        synchronized(items) {
            items[id] = item
        }
    }

    /**
     * Register [item] under [id]; an action registered before under it is replaced only if
     * [replace] (GUESS: what the flag of GisMenuItems' GNSS manager entry stands for).
     */
    fun registerItem(id: Long, item: MainMenuItem, replace: Boolean) {
        synchronized(items) {
            if (replace || !items.containsKey(id)) {
                items[id] = item
            }
        }
    }

    /**
     * Action registered under [id], `null` if none.
     */
    fun findById(id: Long): MainMenuItem? {
        synchronized(items) {
            return items[id]
        }
    }

    /** `true` if an action is registered under [id]. */
    fun isValid(id: Long): Boolean = findById(id) != null

    /**
     * Action with the text ID [key] (its [MainMenuItem.key]); a [key] made of digits is also taken
     * as its numeric ID. `null` if none.
     */
    fun find(key: String): MainMenuItem? {
        synchronized(items) {
            return items.values.firstOrNull { it.key == key }
                ?: key.toLongOrNull()?.let { items[it] }
        }
    }

    /**
     * Start the action [id].
     *
     * @param id ID of the action
     * @param activity screen the action is started from
     * @param view view that started it, `null` if none
     * @param source place of the user interface it is started from
     * @param extras parameters of the start, `null` for none
     * @return `true` if the action was started, `false` if none is registered under [id]
     */
    @JvmOverloads
    fun open(
        id: Long,
        activity: Activity,
        view: View? = null,
        source: UiAction = UiAction.UNTRACKABLE,
        extras: Bundle? = null
    ): Boolean {
        val item = findById(id)
        if (item == null) {
            Logger4.w("MenuRegistry", "open($id, $activity, $source), no action with this ID")
            return false
        }
        return item.execute(activity, view, source, extras)
    }

    /**
     * [open] from the [screen] the action is started in.
     */
    @JvmOverloads
    fun open(
        id: Long,
        activity: Activity,
        view: View? = null,
        screen: ScreenType,
        extras: Bundle? = null
    ): Boolean = open(id, activity, view, UiActions.of(screen), extras)

    /** Numeric ID [item] is registered under, `null` if none. */
    fun idOf(item: MainMenuItem): Long? {
        synchronized(items) {
            return items.entries.firstOrNull { it.value === item }?.key
        }
    }

    /** Numeric IDs of the registered actions, in the order of registration. */
    fun ids(): List<Long> {
        synchronized(items) {
            return ArrayList(items.keys)
        }
    }

    /** Action with the numeric ID [id], as [findById]. */
    fun getById(id: Long): MainMenuItem? = findById(id)
}
