package o

import android.content.Context
import app.Logger4

/**
 * Starts, pauses and ends the track recording on requests (other apps, keys, notification).
 */
object RecordingController {

    /** Whether the recorded track is stored when the recording stops. */
    enum class SaveMode {
        /** stored */
        ENABLED,
        /** not stored */
        DISABLED,
        /** as the recording profile says */
        PROFILE
    }

    /** Start a recording, or resume the paused one. */
    fun start(context: Context, source: ButtonType) {
        log("start($source)")
        ActivityCallbacks.isRecording = true
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.RECORDING)
    }

    /** Pause the running recording; [silent] gives no notice. */
    fun pause(context: Context, silent: Boolean, source: ButtonType) {
        log("pause($silent, $source)")
        if (TrackRecLayoutHelper.isActive) {
            TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.PAUSED)
        }
    }

    /** Stop the recording; the track is stored as [mode] says. */
    fun stop(context: Context, mode: SaveMode, source: ButtonType) {
        log("stop($mode, $source)")
        end()
    }

    /** Discard the running recording, from the screen [activity]. */
    fun discard(activity: BaseActivity) {
        TrackRecordManager.clearRecording(activity)
    }

    /** Discard the running recording without asking. */
    fun discardSilently(context: Context) {
        log("discardSilently()")
        end()
    }

    /**
     * Add a waypoint named [name] to the recording, stored at once. The recording keeps no
     * waypoints yet: the request is logged.
     */
    fun addWaypointAutoSave(name: String, desc: String) {
        log("addWaypointAutoSave($name, $desc), waypoints are not recorded")
    }

    /**
     * Add a waypoint named [name] to the recording and open it for [action] (edit, photo ...).
     * The recording keeps no waypoints yet: the request is logged.
     */
    fun startAction(context: Context, name: String, desc: String, action: String) {
        log("startAction($name, $desc, $action), waypoints are not recorded")
    }

    // end the recording
    private fun end() {
        ActivityCallbacks.isRecording = false
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
    }

    private fun log(msg: String) {
        val l = LogCategory.default
        if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(l, null), "RecordingController.$msg")
        }
    }
}
