package o

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

/**
 * API that should support modules which extends main component.
 */
abstract class Module2 {

    /**
     * Called when application starts.
     */
    open fun onAppStart(timeModifier: AppHost) {
        // Subclasses that override this must call super, or they will not receive the bus events
        // below.
        EventBus.getDefault().register(this)
    }

    /**
     * Called when application stops.
     */
    open fun onAppStop(timeModifier: AppHost) {
        // Pairs with the register call in onAppStart; overrides must call super to stop delivery.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Override to handle this event.
     */
    @BusSubscribe(threadMode = ThreadMode.MAIN)
    open fun onEventBusEvent(evt: BusEvents.SecondaryEvent) {
    }

    /**
     * Override to handle this event.
     */
    @BusSubscribe(threadMode = ThreadMode.MAIN)
    open fun onEventBusEvent(evt: BusEvents.PrimaryEvent) {
    }
}
