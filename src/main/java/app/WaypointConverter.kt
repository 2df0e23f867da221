package app

import o.DataManager
import o.ProfileRecord

/**
 * Stored points as waypoints of a track.
 */
object WaypointConverter {

    /** The stored point [pid] as a waypoint; `null` when there is no such point. */
    fun toWaypoint(pid: ParsedId): ProfileRecord? = DataManager.getInstance().loadPoint(pid.id)
}
