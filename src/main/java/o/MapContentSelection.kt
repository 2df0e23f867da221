package o

import java.util.WeakHashMap

/*
 * Selection state of a map content that its dialogs ask for: layers locked against selection while
 * a dialog shows one of their points.
 */

/**
 * Layers (by the id of their item) that may not be selected on the map for now.
 */
class SelectionLock {

    private val lockedIds = HashSet<Long>()

    /** The layer of [item] may not be selected until [unlockLayer]. */
    @Synchronized
    fun lockLayer(item: RecordBase) {
        lockedIds.add(item.id)
    }

    /** The layer of the item with [id] may be selected again. */
    @Synchronized
    fun unlockLayer(id: Long) {
        lockedIds.remove(id)
    }

    /** True while the layer of the item with [id] is locked. */
    @Synchronized
    fun isLocked(id: Long): Boolean = lockedIds.contains(id)
}

/**
 * Selection state of one map content.
 */
class SelectionManager {

    /** Layers locked against selection. */
    val selectionLock = SelectionLock()
}

private val selectionManagers = WeakHashMap<MapContent, SelectionManager>()

/** Selection state of this map. */
val MapContent.selectionManager: SelectionManager
    get() = synchronized(selectionManagers) {
        selectionManagers.getOrPut(this) { SelectionManager() }
    }

/** The map is drawn again with the current selection state (as [MapContent.redraw]). */
fun MapContent.zoom() = redraw()
