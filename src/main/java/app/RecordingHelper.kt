package app

import o.ActivityCallbacks
import o.TrackRecLayoutHelper

/**
 * Shows the state of the recording that [TrackRecordingService] runs ([RecordingState]) on the
 * main screen's recording panels ([TrackRecLayoutHelper]) and to the rest of the app
 * ([ActivityCallbacks.isRecording]).
 */
object RecordingHelper {

    /** Show the recording's state as it is now. */
    fun refresh() {
        val state = when {
            !RecordingState.running -> TrackRecLayoutHelper.RecState.INACTIVE
            RecordingState.paused -> TrackRecLayoutHelper.RecState.PAUSED
            else -> TrackRecLayoutHelper.RecState.RECORDING
        }
        ActivityCallbacks.isRecording = RecordingState.running
        TrackRecLayoutHelper.setState(state)
    }
}
