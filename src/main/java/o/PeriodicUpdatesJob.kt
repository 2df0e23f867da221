package o

import org.greenrobot.eventbus.EventBus

object PeriodicUpdatesJob: NotImplementedException() {
    override fun name(): String = "PeriodicUpdatesService"

    /**
     * Event that carries the current data container.
     */
    class OnNewDataContainer(val dc: ShortTransform) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OnNewDataContainer) return false

            // Equality and hash depend only on the carried container, so events with equal
            // containers are equal.
            if (dc != other.dc) return false

            return true
        }

        override fun hashCode(): Int {
            return dc.hashCode()
        }

        override fun toString(): String {
            return "OnNewDataContainer(dc=$dc)"
        }
    }

    /**
     * Periodic job that runs [register] while the setting is enabled.
     */
    private val jobInstance = object : EncoderException() {
        override fun interval(): Long = 500

        override fun shouldRun(): Boolean {
            return PointGeocachingData.setting().value().isEnabled()
        }

        override fun action(): (() -> Unit)? = { register() }
    }

    override val job: EncoderException
        get() = jobInstance

    /**
     * Post the current data container to subscribers, if the app is active.
     */
    private fun register() {
        val eventBus = EventBus.getDefault()
        // Because of the short-circuit, the container is fetched and posted only while the app is
        // active and someone subscribes to this event.
        if (AppState.isActive() && eventBus.hasSubscriberForEvent(OnNewDataContainer::class.java)) {
            eventBus.post(OnNewDataContainer(PrimitiveMatcher.currentContainer()))
        }
    }
}
