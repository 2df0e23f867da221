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

    /**
     * Set the state of the recording and tell the panels.
     */
    @JvmStatic
    fun setState(newState: RecState) {
        state = newState
        EventBus.getDefault().post(TrackRecEvents.LabelEvent(newState))
    }
}
