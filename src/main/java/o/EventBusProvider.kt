package o

import org.greenrobot.eventbus.EventBus

/**
 * The app's event bus, as the screens reach it to register for and post events.
 */
object EventBusProvider {

    /** The event bus of the app. */
    @JvmStatic
    fun bus(): EventBus = EventBus.getDefault()
}
