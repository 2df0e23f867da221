package o

import org.greenrobot.eventbus.EventBus

/**
 * Events of a track, posted on the event bus.
 */
object TrackEvents {

    /** A track's content changed (points, waypoints or name). */
    const val CODE_CHANGED = 12445

    /** A track's style changed. */
    const val CODE_STYLE_CHANGED = 20303

    /**
     * One track event.
     *
     * @property code kind of the event
     * @property value value of the event, -1 for a plain change
     * @property trackId ID of the track
     */
    class Event(val code: Int, val value: Int, val trackId: Long)

    /**
     * Posts that [track] changed.
     */
    @JvmStatic
    fun onChanged(track: TrackRecord) {
        EventBus.getDefault().post(Event(CODE_CHANGED, -1, track.id))
    }
}
