/*
 * Stand-in for the periodic-updates worker that sends the app's state to add-ons every second
 * (o/PeriodicUpdates.kt, left out: its service-worker framework, ServiceWorker, PackageHelper,
 * ComponentRegistry.register of receivers, Config.updatesEnabled, exist nowhere in this app).
 * Enabling it starts nothing: no add-on gets periodic updates.
 */
package o

/** The periodic updates for add-ons, turned on and off by [PeriodicUpdatesPreference]. */
object PeriodicUpdatesFeature : FeatureManager.Feature {

    override fun onStart() {}

    override fun onStop() {}
}
