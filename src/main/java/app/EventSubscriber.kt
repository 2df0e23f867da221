package app

import o.bFR
import o.bGb

/**
 * Event bus subscriber bound to a [MapPickerActivity].
 */
abstract class EventSubscriber<T>(
    val activity: MapPickerActivity) {

    var isRegistered = false
        private set

    fun register() {
        bFR.write().`MediaBrowserCompat$CustomActionResultReceiver`(this)
        // isRegistered follows the eventsEnabled setting, not whether the bus call succeeded.
        // unregister leaves it unchanged.
        isRegistered = activity.settings.eventsEnabled
    }

    fun unregister() {
        bFR.write().read(this)
    }

    @bGb
    fun onEvent(event: ListEvents.Event) {}

    fun interface Action {
        fun execute()
    }
}
