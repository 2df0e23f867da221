/*
 * Handles event-bus events on the main thread. App start runs initialization and background
 * loading. Activity results with three request codes show toasts or a notification. Stream,
 * action, label and wrapper events update streams, profiles, labels and saved settings.
 */
package o

import android.app.Activity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class EventSubscriber : SubscriberBase() {

    // APP EVENTS

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: AppEvents.AppStartedEvent) {
        super.onEvent(event)

        // skip in case that application is not yet initialized
        if (StorageRoot.getRoot() == null) {
            logD("onEvent($event), not yet fully initialized")
            return
        }
        try {
            // start runs only when AppState reports ready. An exception from either call is logged
            // and does not prevent the launches below.
            AppInitializer.init()
            if (AppState.isReady()) {
                AppInitializer.start()
            }
        } catch (e: Exception) {
            logE(e, "onEvent($event)")
        }

        // Profile sync and map-source loading run in separate coroutines. WMS loads before WMTS
        // within the second one.
        AppScope.launch {
            ProfileSyncer.run()
        }

        AppScope.launch {
            WmsProvider.provider().load()
            WmtsMapSource.provider().load()
        }
    }

    // EVENTS

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // Request codes not listed here are ignored.
        when (event.requestCode) {
            12040 -> {
                val task = TaskResults.PendingTask(event.resultCode, event.data)
                if (task.isValid()) {
                    // The toast appears 500 ms later. An invalid task shows nothing.
                    DelayedExecutor.schedule(500) {
                        Toaster.instance.show(AppContext.context()!!, task.text(), task.duration())
                    }
                }
            }
            12057 -> {
                val task = TaskResults.PendingTask(event.resultCode, event.data)
                if (task.isValid()) {
                    DelayedExecutor.schedule(500) {
                        Toaster.instance.showMessage(AppContext.context()!!, task.text(), task.duration())
                    }
                }
            }
            12331 -> {
                if (event.resultCode == Activity.RESULT_OK) {
                    // A missing intent or "text" extra becomes an empty string, which is still
                    // shown.
                    val value = event.data?.getStringExtra("text") ?: ""
                    TextNotifier.show(value)
                } else {
                    logD("onEvent($event), task unsuccessful")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: StreamTypes.Event) {
        // The stream is disabled only when the event's verbosity matches the filter.
        val dataWrapper = VerbosityFilter.instance.matches(event.settings().verbosity())
        if (dataWrapper) {
            StreamController.setEnabled(event.stream(), false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(action: ActionEvents.CustomAction) {
        // The profile is updated only when both the source's profile store and the action's store
        // are non-null.
        action.source().profileStore()?.let { store ->
            action.store()?.let {
                ProfileManager.instance.updateProfile(it, store)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: LabelTypes.Event) {
        LabelManager.instance.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wrapper: ActionEvents.ResultReceiverWrapper) {
        logW("onEventBusEvent($wrapper)")
        AppSettings.instance.save()
    }
}
