package o

import org.greenrobot.eventbus.EventBus

/**
 * Tells the screens that a stored point changed (a [DataEvents.DataChangeEvent]).
 */
class StateUpdater private constructor() {

    /** [point] was stored. */
    fun updateWaypoint(point: ProfileRecord) {
        EventBus.getDefault().post(DataEvents.DataChangeEvent(FolderRegistry.TYPE_POINTS, DataEvents.Action.UPDATE, point.id))
    }

    companion object {
        @JvmField
        val instance = StateUpdater()
    }
}
