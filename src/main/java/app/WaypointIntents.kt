package app

import android.content.Intent
import o.ProfileRecord

/**
 * Waypoints handed over in intents.
 */
object WaypointIntents {

    /** The waypoint stored in the extra [key] of [intent] (its bytes); `null` for none or one that can't be read. */
    @JvmStatic
    fun parseWaypoint(intent: Intent, key: String): ProfileRecord? {
        val data = intent.getByteArrayExtra(key) ?: return null
        return try {
            ProfileRecord().apply { parse(data) }
        } catch (e: Exception) {
            Logger4.e(e, "parseWaypoint($intent, $key)")
            null
        }
    }
}
