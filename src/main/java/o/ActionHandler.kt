package o

import org.greenrobot.eventbus.EventBus

/**
 * Tells the app's function buttons that the state behind a function changed (for example the
 * GNSS function 10023 when the location source or its fix changes), so those showing it draw it
 * again. The news goes out as a [Triggered] event on the application's event bus.
 */
object ActionHandler {

    /** The state behind function [id] changed; [force] when its buttons must redraw anyway. */
    class Triggered(val id: Long, val force: Boolean)

    /** This object, for callers that reach it as an instance. */
    val instance: ActionHandler
        get() = this

    /** The state behind function [id] changed (see [Triggered]). */
    fun trigger(id: Long, force: Boolean) {
        EventBus.getDefault().post(Triggered(id, force))
    }

    /** Same as [trigger], for an [id] given as an int. */
    fun acquire(id: Int, force: Boolean) = trigger(id.toLong(), force)
}
