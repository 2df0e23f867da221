package o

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
     * Unlike the other INITIALIZING states, INITIALIZING_TERTIARY already counts as active.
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
        val state = FlowStarter.readOnly(mut)

        /**
         * Set new [state].
         */
        fun setAppLifeCycle(lifeCycle: PointGeocachingData) {
            // The stored value changes first. The init call and the LifecycleChanged event follow,
            // in that order.
            LoginConst.instance.logger().log("setAppLifeCycle($lifeCycle)")
            mut.update(lifeCycle)
            RouteException.instance.init()
            EventBus.getDefault().post(CompositeInlineList.LifecycleChanged(lifeCycle))
        }
    }
}
