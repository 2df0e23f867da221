package app

import android.content.Intent
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Listener catching all events from different situations.
 *
 */
open class AppEventListener {

    open fun register() {
        // Registering this instance subscribes every @Subscribe onEvent overload below, and each
        // one is delivered on the main thread.
        EventBus.getDefault().register(this@AppEventListener)
    }

    open fun unregister() {
        EventBus.getDefault().unregister(this@AppEventListener)
    }

    /**
     * Catch event and log it.
     * @param event event to process
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    open fun onEvent(event: AppEvents.First) {
        val logger = LogCategory.default
        // The level check skips building the message string when debug output is filtered out.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($event)")
        }
    }

    /**
     * Catch event and start location service if any activity is available.
     * @param event event to process
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    open fun onEvent(event: AppEvents.Second) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($event)")
        }

        // With no current activity the event is dropped and the service is not started.
        val activity = AppHolder.currentActivity()
        if (activity != null) {
            activity.startService(
                    Intent(activity, LocationService::class.java)
            )
        }
    }

    /**
     * Catch event and update screen size information.
     * @param event event to process
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEvent(event: AppEvents.Third) {
        // Third is not logged and only refreshes the screen size from the application.
        ScreenSize.update(AppHolder.app())
    }
}
