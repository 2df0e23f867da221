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

    /** The running recording, null while none runs. */
    @Volatile
    var session: TrackRecordSession? = null
        private set

    /** Start a recording, or resume the paused one. */
    fun start(context: Context, source: ButtonType) {
        log("start($source)")
        synchronized(this) {
            (session ?: TrackRecordSession().also { session = it }).resume()
        }
        // the recording needs the locations of the GNSS; a source that fails to start is
        // logged, and the recording takes the locations that reach the location tracker
        try {
            GpsSourceManager.restartIfNeeded(context)
        } catch (e: Exception) {
            Logger4.e(e, "RecordingController.start($source), GNSS not started")
        }
        ActivityCallbacks.isRecording = true
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.RECORDING)
    }

    /** Pause the running recording; [silent] gives no notice. */
    fun pause(context: Context, silent: Boolean, source: ButtonType) {
        log("pause($silent, $source)")
        if (TrackRecLayoutHelper.isActive) {
            session?.pause()
            TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.PAUSED)
        }
    }

    /** Stop the recording; the track is stored as [mode] says (by default as the profile says). */
    fun stop(context: Context, mode: SaveMode = SaveMode.PROFILE, source: ButtonType) {
        log("stop($mode, $source)")
        finish(mode != SaveMode.DISABLED)
        end()
    }

    /** Discard the running recording, from the screen [activity]. */
    fun discard(activity: BaseActivity) {
        TrackRecordManager.clearRecording(activity)
    }

    /** Discard the running recording without asking. */
    fun discardSilently(context: Context) {
        log("discardSilently()")
        finish(false)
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

    /**
     * End the running recording; with [save] its track is stored.
     *
     * @return the stored track, null when nothing was stored
     */
    fun finish(save: Boolean): TrackRecord? {
        val ended = synchronized(this) { session.also { session = null } } ?: return null
        val track = ended.finish(save)
        log("finish($save), stored: ${track?.id}")
        return track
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
