package o

import org.greenrobot.eventbus.EventBus

/**
 * The actions of [MenuRegistry] as list items, in an order the user may change by dragging.
 */
object ActionStore {

    // IDs in the order the user set; actions registered later follow in registration order
    private val order = ArrayList<Long>()

    /** The registered actions as items (ID, title, icon), in the stored order. */
    fun getItems(): List<SpinnerItem> {
        val ids = MenuRegistry.ids()
        val sorted = order.filter { it in ids } + ids.filter { it !in order }
        return sorted.mapNotNull { id ->
            MenuRegistry.findById(id)?.let { action ->
                SpinnerItem(id) {
                    setTitle(action.titleRes)
                    setIconRes(action.iconRes)
                }
            }
        }
    }

    /** Moves [from] to the place of [to] and tells the lists ([ActionEvents.ListChanged]). */
    fun moveItem(from: SpinnerItem, to: SpinnerItem) {
        val ids = getItems().map { it.id }.toMutableList()
        val target = ids.indexOf(to.id)
        if (!ids.remove(from.id) || target < 0) return
        ids.add(target, from.id)
        order.clear()
        order.addAll(ids)
        EventBus.getDefault().post(ActionEvents.ListChanged())
    }

    /** True when an action is registered under [id]. */
    fun isEnabled(id: Long): Boolean = MenuRegistry.isValid(id)
}
