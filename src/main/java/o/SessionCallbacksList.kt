package o

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Session callbacks registered by the main screen's components; the session's calls (refresh,
 * clear, flags, track, added layer) go to each of them.
 */
object SessionCallbacksList {

    // registered callbacks, in the order they registered
    private val items = CopyOnWriteArrayList<SessionCallbacks>()

    /**
     * Registers [callbacks] (once).
     */
    fun register(callbacks: SessionCallbacks) {
        items.addIfAbsent(callbacks)
    }

    /**
     * Removes [callbacks].
     */
    fun unregister(callbacks: SessionCallbacks) {
        items.remove(callbacks)
    }

    /**
     * Calls [action] on each registered callbacks.
     */
    fun forEach(action: (SessionCallbacks) -> Unit) {
        items.forEach(action)
    }
}

/**
 * Callbacks of the app's session.
 */
fun AppContext.getCallbacks(): SessionCallbacksList = SessionCallbacksList

/**
 * The session's callbacks, as the project manager registers with them.
 */
val AppContext.sessions: SessionCallbacksList get() = SessionCallbacksList
