package o

import org.greenrobot.eventbus.EventBus

/**
 * State of track recording into a GIS layer, as the main screen's panels show it. Each change is
 * posted as a [TrackRecEvents.LabelEvent].
 */
object TrackRecLayoutHelper {

    /**
     * State of the recording.
     */
    enum class RecState {
        /** No recording runs. */
        INACTIVE,
        /** Recording runs. */
        RECORDING,
        /** Recording is paused. */
        PAUSED
    }

    /**
     * Current state of the recording.
     */
    @Volatile
    var state: RecState = RecState.INACTIVE
        private set

    /**
     * True while a recording runs or is paused.
     */
    val isActive: Boolean
        get() = state != RecState.INACTIVE

    // time (ms) recorded before the last start or resume
    private var recordedBefore = 0L

    // time the recording last started or resumed, 0 while it does not run
    private var runningSince = 0L

    /**
     * Distance (metres) recorded so far, set by the recording; 0 when a new recording starts.
     */
    @Volatile
    var recordedDistance: Double = 0.0

    /**
     * Time (ms) recorded so far, pauses left out; 0 while no recording runs.
     */
    @Synchronized
    fun recordedTime(): Long =
        recordedBefore + if (runningSince > 0L) System.currentTimeMillis() - runningSince else 0L

    /**
     * Set the state of the recording and tell the panels.
     */
    @JvmStatic
    fun setState(newState: RecState) {
        synchronized(this) {
            val now = System.currentTimeMillis()
            if (state == RecState.INACTIVE && newState != RecState.INACTIVE) {
                recordedBefore = 0L
                recordedDistance = 0.0
            }
            if (runningSince > 0L) {
                recordedBefore += now - runningSince
            }
            runningSince = if (newState == RecState.RECORDING) now else 0L
            if (newState == RecState.INACTIVE) {
                recordedBefore = 0L
            }
        }
        state = newState
        EventBus.getDefault().post(TrackRecEvents.LabelEvent(newState))
    }
}
