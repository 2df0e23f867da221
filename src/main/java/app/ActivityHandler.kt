package app

import android.app.Activity
import app.AppEvents.ActivityEvent

/**
 * Handler bound to activities, reporting events through a [Callback].
 */
interface ActivityHandler {
    /**
     * Each activity is registered and unregistered on its own. Events reach the callback together
     * with their activity.
     */
    fun register(activity: Activity)

    fun setCallback(callback: Callback)

    fun unregister(activity: Activity)

    /** Receives events for an activity. */
    interface Callback {
        fun onEvent(activity: Activity, event: ActivityEvent)
    }
}
