package o

/**
 * Control of the track recording from the screens of the application.
 */
object TrackRecordManager {

    /**
     * Where the recorded track goes when the recording stops.
     */
    enum class Mode {
        /** into the recording profile's folder */
        PROFILE
    }

    /**
     * Discard the running recording.
     */
    fun clearRecording(activity: ActivityBase) {
        RecordingController.finish(false)
        end("clearRecording", activity)
    }

    /**
     * Stop the running recording and store the track as [mode] says.
     */
    fun stopRecording(activity: ActivityBase, mode: Mode, screen: ScreenType) {
        RecordingController.finish(true)
        end("stopRecording($mode, $screen)", activity)
    }

    /**
     * Finish the running recording, storing the track if [save].
     */
    fun finishRecording(activity: ActivityBase, save: Boolean, screen: ScreenType) {
        RecordingController.finish(save)
        end("finishRecording($save, $screen)", activity)
    }

    // end recording
    private fun end(action: String, activity: ActivityBase) {
        app.Logger4.d("TrackRecordManager", "$action, activity: $activity, recording: " +
                ActivityCallbacks.isRecording)
        ActivityCallbacks.isRecording = false
        // the main screen's panels show that no recording runs now
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
    }
}
