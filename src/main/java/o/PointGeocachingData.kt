/*
 * Lists the app's lifecycle stages, each flagged as active or not, and keeps the current stage in
 * a Compose State that starts at UNDEFINED. setAppLifeCycle is the only writer: it logs, stores
 * the stage, sends snapshot apply notifications and then posts the new stage on the default
 * EventBus.
 */
package o

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Lifecycle states of the application.
 */
enum class PointGeocachingData(
    private val isActive: Boolean
) {
    UNDEFINED(false),
    INITIALIZING_PRIMARY(false),
    INITIALIZED_PRIMARY(true),
    INITIALIZING_SECONDARY(false),
    INITIALIZED_SECONDARY(true),
    /**
     * Unlike the earlier initializing stages, this one already counts as active.
     */
    INITIALIZING_TERTIARY(true),
    INITIALIZED_TERTIARY(true),
    DESTROYING(false),
    DESTROYED(false);

    /**
     * Whether the application counts as active in this state.
     */
    fun isActive(): Boolean {
        return isActive
    }

    companion object {

        private val mut = MutableValues.create(UNDEFINED)
        val state: State<PointGeocachingData> = mut

        /**
         * Set new [state].
         */
        fun setAppLifeCycle(lifeCycle: PointGeocachingData) {
            Logger4.d("setAppLifeCycle($lifeCycle)")
            mut.value = lifeCycle
            // Runs before the EventBus post, so snapshot observers see the new value without
            // waiting for a frame.
            Snapshot.sendApplyNotifications()
            EventBus.getDefault().post(CompositeInlineList.OnAppLifecycleEvent(lifeCycle))
        }
    }
}
