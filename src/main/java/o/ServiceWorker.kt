package o

/**
 * A worker of the app's background work ([PeriodicUpdates]): a feature that [FeatureManager] starts
 * and stops, with the priority, level, text and icon it is shown with.
 */
abstract class ServiceWorker : FeatureManager.Feature {

    /** Level of the worker's work. */
    enum class Level { MEDIUM }

    abstract val priority: Int

    abstract val level: Level

    abstract val description: CharSequence

    abstract val iconRes: Int

    /** `true` while the worker is wanted: it is enabled in [FeatureManager]. */
    fun hasListeners(): Boolean = FeatureManager.isEnabled(this)

    /** Ends the worker's updates: it is disabled in [FeatureManager]. */
    fun stopUpdates() {
        FeatureManager.disable(this)
    }
}

/** Hands the periodic updates of [PeriodicUpdates] to the add-ons that listen for them. */
class ComponentRegistry {

    /** Sends the update to [receivers] of "weltatra.android.locus.PERIODIC_UPDATE". */
    fun register(context: android.content.Context, receivers: List<android.content.pm.ResolveInfo>) =
        send(context, receivers, "weltatra.android.locus.PERIODIC_UPDATE")

    /** Sends the update to [receivers] of "locus.api.android.ACTION_PERIODIC_UPDATE". */
    fun unregister(context: android.content.Context, receivers: List<android.content.pm.ResolveInfo>) =
        send(context, receivers, "locus.api.android.ACTION_PERIODIC_UPDATE")

    private fun send(context: android.content.Context, receivers: List<android.content.pm.ResolveInfo>, action: String) {
        for (info in receivers) {
            context.sendBroadcast(android.content.Intent(action)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name))
        }
    }

    companion object {
        @JvmField
        val instance = ComponentRegistry()
    }
}
