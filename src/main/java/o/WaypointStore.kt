package o

import android.app.Activity

/**
 * Saves points edited on a screen into the points database.
 */
class WaypointStore private constructor() {

    /** Stores [point] (edited on [activity]) in its folder. */
    fun save(activity: Activity, point: ProfileRecord?) {
        if (point == null || point.isReadOnly) return
        if (ServiceHolder.instance.get().save(point, getFolderId(point.id), point.getParameter(33))) {
            StateUpdater.instance.updateWaypoint(point)
        }
    }

    /** Folder of the stored point with [id], -1 when it is not stored. */
    fun getFolderId(id: Long): Long = if (id < 0) -1L else ServiceHolder.instance.get().getFolderId(id)

    companion object {
        @JvmField
        val instance = WaypointStore()
    }
}
