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
        // isRegistered reflects whether this subscriber is on the bus.
        // unregister clears it.
        isRegistered = true
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
        isRegistered = false
    }

    @Subscribe
    fun onEvent(event: ListEvents.Event) {}

    fun interface Action {
        fun execute()
    }
}
