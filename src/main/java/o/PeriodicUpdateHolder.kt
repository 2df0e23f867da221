package o

/**
 * The periodic updates for add-ons ([PeriodicUpdates]) as a background capability:
 * refreshing it restarts the updates, so the add-ons that listen now are looked up again.
 */
internal object PeriodicUpdateHolder {

    val params: CapabilityParams = object : CapabilityParams() {

        override fun refresh() {
            // only running updates are restarted; switched-off ones stay off
            if (FeatureManager.isEnabled(PeriodicUpdates)) {
                FeatureManager.disable(PeriodicUpdates)
                FeatureManager.enable(PeriodicUpdates)
            }
        }

        override fun onSelected() {}

        override fun type(): Int = 0

        override fun summary(): CharSequence = ""
    }
}

/**
 * Runs the refreshes of background capabilities: [refreshListeners] refreshes one when the
 * listeners of its data (other apps) changed.
 */
internal object CapabilityEnqueuer {

    val refreshListeners: Refresher = Refresher()

    class Refresher {

        fun refresh(params: CapabilityParams) {
            params.refresh()
        }
    }
}
