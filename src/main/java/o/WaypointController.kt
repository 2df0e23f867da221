package o

import android.content.Intent
import android.os.Bundle

/**
 * What the point screen ([WaypointActivity]) was opened with: the point (as bytes under "wpt",
 * as [PointEditor] puts it), the action asked ("edit" starts in edit mode), the caller's "tag"
 * returned with the result, and whether the point only goes back to the caller ("returnOnly").
 */
class WaypointController private constructor(
    private var waypoint: ProfileRecord?,
    private val action: WaypointActions.WP_ACTION,
    private val tag: String,
    private val returnOnly: Boolean
) {

    fun getWaypoint(): ProfileRecord? = waypoint

    fun setWaypoint(waypoint: ProfileRecord?) {
        this.waypoint = waypoint
    }

    /** Geocaching data of the point (empty for a plain point). */
    val eventData: EventData?
        get() = waypoint?.let { CacheLookup.instance.findCache(it) }

    fun getAction(): WaypointActions.WP_ACTION = action

    /** The point is new: not yet stored in the points database. */
    fun isNew(): Boolean = waypoint?.isTemporary() != false

    /** Tag of the caller, "" if none. */
    fun getTag(): String = tag

    /**
     * The point is handed back to the caller only (GUESS: "returnOnly" extra); the screen then
     * stores nothing itself.
     */
    fun isValid(): Boolean = returnOnly

    /** Writes the controller into [out], read back by [Reader.fromBundle]. */
    fun save(out: Bundle) {
        waypoint?.let { out.putByteArray(KEY_WPT, it.getAsBytes()) }
        out.putString(KEY_ACTION, action.name)
        out.putString(KEY_TAG, tag)
        out.putBoolean(KEY_RETURN_ONLY, returnOnly)
    }

    /** Reads controllers from intents and saved states. */
    class Reader {

        /** Controller of the point screen started by [intent]. */
        fun fromIntent(intent: Intent): WaypointController {
            val action = if (intent.getBooleanExtra("edit", false)) {
                WaypointActions.WP_ACTION.START_EDIT
            } else {
                WaypointActions.WP_ACTION.NONE
            }
            val bytes = intent.getByteArrayExtra(KEY_WPT) ?: intent.getByteArrayExtra("point")
            return WaypointController(readPoint(bytes), action,
                intent.getStringExtra(KEY_TAG) ?: "", intent.getBooleanExtra(KEY_RETURN_ONLY, false))
        }

        /** Controller written by [save] into [state]. */
        fun fromBundle(state: Bundle): WaypointController {
            val action = state.getString(KEY_ACTION)?.let { WaypointActions.WP_ACTION.valueOf(it) }
                ?: WaypointActions.WP_ACTION.NONE
            return WaypointController(readPoint(state.getByteArray(KEY_WPT)), action,
                state.getString(KEY_TAG) ?: "", state.getBoolean(KEY_RETURN_ONLY, false))
        }

        private fun readPoint(bytes: ByteArray?): ProfileRecord? {
            if (bytes == null) return null
            return try {
                ProfileRecord().also { it.fromBytes(bytes) }
            } catch (e: Exception) {
                DebugLog.error(e, "readPoint()")
                null
            }
        }
    }

    companion object {
        private const val KEY_WPT = "wpt"
        private const val KEY_ACTION = "action"
        private const val KEY_TAG = "tag"
        private const val KEY_RETURN_ONLY = "returnOnly"

        @JvmField
        val reader = Reader()
    }
}
