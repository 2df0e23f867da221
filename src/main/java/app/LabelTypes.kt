package app

/**
 * Events of the recording that [TrackRecordingService] runs, posted on the event bus.
 */
object LabelTypes {

    /** The recording's state changed: its views read it again. */
    class RefreshEvent

    /** The recording's state [status] with the text [text] that tells it ("Paused", "Recording"). */
    class StatusEvent(val status: RecordingStatus, val text: String)

    /** The recorded track was dropped, nothing stored. */
    class DiscardEvent

    /** The recorded track was stored as the track [trackId]; [finished] when the recording ended with it. */
    class SavedEvent(val trackId: Long, val finished: Boolean)
}
