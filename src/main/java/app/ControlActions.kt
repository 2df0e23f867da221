/*
 * Builds small JSON command objects for track recording and for map or screen controls. The four
 * recording calls (start, pause, stop, add waypoint) each fill a JsonObject with an "action" key
 * plus optional fields. Each then hands it to NodeWriter.handleTask under the "track_record" task
 * name with the given context. The toggle and zoom calls send nothing; they return an object with
 * one key whose value is a nested object holding "action".
 */
package app

import android.content.Context
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.JsonObject
import o.JsonAccessor
import o.NodeWriter

internal object ControlActions {

    fun start(context: Context, gpxName: String?) {
        val data = JsonObject()
        data["action"] = "start"
        // A null name leaves the "name" key out entirely rather than storing a null value.
        if (gpxName != null) {
            data["name"] = gpxName
        }
        NodeWriter.handleTask(context, "track_record", data)
    }

    fun pause(context: Context) {
        val data = JsonObject()
        data["action"] = "pause"
        NodeWriter.handleTask(context, "track_record", data)
    }

    fun stop(context: Context, autoSave: Boolean) {
        val tc = LogCategory.default
        // Logs only when the default category's minimum priority is at or below ERROR, so the
        // message is skipped when that category is set quieter.
        if (tc.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(null, LogFormatter.format(tc, null), "postTrackRecStop(), autosave: $autoSave")
        }

        val data = JsonObject()
        data["action"] = "stop"
        data["auto_save"] = autoSave
        NodeWriter.handleTask(context, "track_record", data)
    }

    fun addWaypoint(context: Context, name: String?, autoSave: Boolean, actionAfter: String?) {
        val data = JsonObject()
        data["action"] = "add_wpt"
        if (name != null) {
            data["name"] = name
        }
        data["auto_save"] = autoSave
        // Like the name, action_after is added only when given, while auto_save is always present.
        if (actionAfter != null) {
            data["action_after"] = actionAfter
        }
        NodeWriter.handleTask(context, "track_record", data)
    }

    fun gpsToggle(): JsonObject = JsonAccessor.build {
        it["gps_on_off"] = JsonAccessor.build {
            it["action"] = "toggle"
        }
    }

    fun mapCenterToggle(): JsonObject {
        val data = JsonObject()
        data["map_center"] = JsonObject().apply {
            this["action"] = "toggle"
        }
        return data
    }

    fun mapRotateToggle(): JsonObject = JsonAccessor.build {
        it["map_rotate"] = JsonAccessor.build {
            it["action"] = "toggle"
        }
    }

    fun zoomIn(): JsonObject {
        val data = JsonObject()
        data["map_zoom"] = JsonObject().apply {
            // Returns {"map_zoom": {"action": "+"}}; zoomOut differs only by using "-".
            this["action"] = "+"
        }
        return data
    }

    fun zoomOut(): JsonObject {
        val data = JsonObject()
        data["map_zoom"] = JsonObject().apply {
            this["action"] = "-"
        }
        return data
    }

    fun screenLockToggle(): JsonObject {
        val data = JsonObject()
        data["screen_lock"] = JsonObject().apply {
            this["action"] = "toggle"
        }
        return data
    }

    fun screenOnOffToggle(): JsonObject {
        val data = JsonObject()
        data["screen_on_off"] = JsonObject().apply {
            this["action"] = "toggle"
        }
        return data
    }
}
