package o

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Actions run on an item of the map when its label is closed with its action (see
 * [MapContent.getActions]): each registered action gets the item.
 */
class MapActions {

    private val actions = CopyOnWriteArrayList<(Any?) -> Unit>()

    /** Runs [action] on each item performed from now on. */
    fun add(action: (Any?) -> Unit) {
        actions.addIfAbsent(action)
    }

    fun remove(action: (Any?) -> Unit) {
        actions.remove(action)
    }

    /** Runs the registered actions on [item]. */
    fun perform(item: Any?) {
        actions.forEach { it(item) }
    }
}
