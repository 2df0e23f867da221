package o

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The overlay services running now, which the notification of [OverlayInfo] lists.
 */
object OverlayItemRegistry {

    private val items = CopyOnWriteArrayList<OverlayItem>()

    /** [item] runs now. */
    fun register(item: OverlayItem) {
        if (!items.contains(item)) items.add(item)
    }

    /** [item] no longer runs. */
    fun unregister(item: OverlayItem) {
        items.remove(item)
    }

    /** The running items, in the order they started. */
    fun items(): List<OverlayItem> = items.toList()
}
