package app

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Event bus subscriber bound to a [MapPickerActivity].
 */
abstract class EventSubscriber<T>(
    val activity: MapPickerActivity) {

    var isRegistered = false
        private set

    fun register() {
        EventBus.getDefault().register(this)
        // isRegistered follows the eventsEnabled setting, not whether the bus call succeeded.
        // unregister leaves it unchanged.
        isRegistered = activity.settings.eventsEnabled
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: ListEvents.Event) {}

    fun interface Action {
        fun execute()
    }
}
