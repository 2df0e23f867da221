package o

import android.content.Context

/**
 * The session's callbacks, reached through the app's context (as the reset of the settings
 * closes them): the same list as [AppContext.sessions].
 */
val Context.sessions: SessionCallbacksList get() = SessionCallbacksList

/**
 * Callbacks registered now, in the order they registered (a copy: closing one may unregister it).
 */
val SessionCallbacksList.active: List<SessionCallbacks>
    get() {
        val list = ArrayList<SessionCallbacks>()
        forEach { list.add(it) }
        return list
    }

/**
 * Ends this session's callbacks: they stop and are destroyed.
 */
fun SessionCallbacks.close() {
    onStop()
    onDestroy()
}
