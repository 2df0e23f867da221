/*
 * Remembers, for each project and layer, the id of the last feature recorded there, so callers can
 * look it up again later. Entries live in one list that is guarded by its own lock. The object
 * registers with the default EventBus when it is first used and empties the list when a low-memory
 * event arrives.
 */
package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object EditHistory {
    private val items = ArrayList<ItemEditHistory>()
    const val MAX_ENTRIES = 8

    init {
        // Registering here ties the subscription to the singleton's first use, so low-memory
        // events are only received after some member has been touched.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LowMemoryEvent) = clear()

    fun record(layer: LayerScheme, item: GeoItem) {
        synchronized(items) {
            val newEntry = ItemEditHistory(
                ProjectsManager.getInstance().currentProject()!!.id(),
                layer.name(),
                item.id
            )
            // Dropping any earlier entry for the same project and layer keeps at most one entry
            // per pair, and the fresh entry goes to the end of the list.
            items.find { it.projectId == newEntry.projectId && it.layerId == newEntry.layerId }
                ?.let { items.remove(it) }
            items.add(newEntry)
        }
    }

    fun findFeatureId(feature: LayerScheme): Long = synchronized(items) {
        // Throws if no project is open; a layer with no entry for that project yields -1.
        val projectId = ProjectsManager.getInstance().currentProject()!!.id()
        items.find {
            it.projectId == projectId
                    && it.layerId == feature.name()
        }?.featureId ?: -1L
    }

    private fun clear() = synchronized(items) {
        items.clear()
    }

    data class ItemEditHistory(
        val projectId: Long,
        val layerId: String,
        val featureId: Long
    )
}
