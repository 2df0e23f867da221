/*
 * A singleton service worker that, when started, gathers the receivers for two broadcast actions
 * and, if any exist and the periodic-updates preference is on, launches a coroutine that hands
 * both receiver lists to ComponentRegistry once a second. onStart first rebuilds the lists through
 * prepareSystem, so they are refreshed on every start and shared with the loop. Each tick checks
 * isReady before sending, and onStop cancels the loop.
 */
package o

import android.content.pm.ResolveInfo
import com.dradenia.locus.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.LicenseManager
import app.Logger4
import com.dradenia.locus.core.MainApplication as App

/**
 * Class used for generating periodic short updates about the app status.
 */
object PeriodicUpdates : ServiceWorker() {

    /**
     * Set by onStart when the loop is launched; cancelled and set back to null by onStop.
     */
    private var job: Job? = null

    /**
     * Receivers for the PERIODIC_UPDATE action; prepareSystem clears and refills this list on each
     * start.
     */
    private val periodicReceivers: ArrayList<ResolveInfo> = ArrayList()
    private val periodicActionReceivers: ArrayList<ResolveInfo> = ArrayList()

    override val priority: Int
        get() = ResourceUtils.getInteger(R.integer.service_worker_periodic_updates)

    override val level: Level = Level.MEDIUM

    override val description: CharSequence
        get() = ResourceUtils.getString(R.string.periodic_updates_running_desc)
    override val iconRes: Int = R.drawable.ic_synchronize

    override fun onStart() {
        if (!canStart()) {
            return
        }

        // send updates every second while the worker runs
        job = CoroutineScope(DispatcherHolder.get()).launch {
            // The condition is checked before the delay, so the first send comes about one second
            // after launch. The loop ends when hasListeners() turns false or the job is cancelled.
            while (hasListeners() && isActive) {
                delay(1000L)
                sendUpdateContainer()
            }
        }
    }

    override fun onStop() {
        // Cancellation ends the loop at its next delay, because delay is cancellable.
        job?.cancel()
        job = null
    }

    /**
     * Check for possibility to start worker thread.
     */
    private fun canStart(): Boolean {
        // check system
        if (!prepareSystem()) {
            // stopUpdates() runs before returning false, so no job is launched.
            stopUpdates()
            return false
        }

        return true
    }

    /**
     * Check if we are able to do stuff and we have any receiver.
     */
    private fun prepareSystem(): Boolean {
        // clear old structures
        periodicReceivers.clear()
        val tmpReceivers = IntentHelper.queryReceivers("weltatra.android.locus.PERIODIC_UPDATE")
        periodicReceivers.addAll(tmpReceivers)

        periodicActionReceivers.clear()
        val tmpActionReceivers = IntentHelper.queryReceivers("locus.api.android.ACTION_PERIODIC_UPDATE")
        periodicActionReceivers.addAll(tmpActionReceivers)

        // check if at least one receiver is installed
        if ((periodicReceivers.size == 0) && (periodicActionReceivers.size == 0) || !PrefsRegistry.miscPeriodicUpdates.currentValue()) {
            val logger = LogCategory.default
            // The message is built only when debug logging is enabled.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "prepareSystem(), no service to listen or updates disabled, destroy")
            }
            return false
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "prepareSystem(), listeners requiring data: " + periodicReceivers + ", " +
                        periodicActionReceivers)
            }
            return true
        }
    }

    /**
     * Helper method for sending information packages to all listeners.
     */
    private fun sendUpdateContainer() {
        // check readiness first
        if (!isReady()) {
            return
        }

        try {
            // The plain receivers are passed to register and the action receivers to unregister,
            // both with the app instance. Any exception is logged at error level and the loop
            // keeps running.
            ComponentRegistry.instance.register(App.getInstance(), periodicReceivers)
            ComponentRegistry.instance.unregister(App.getInstance(), periodicActionReceivers)

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                val tag = LogFormatter.format(logger, null)
                Logger4.e(e, tag, "sendUpdateContainer()")
            }
        }
    }

    /**
     * Check if service is able to generate everything properly.
     */
    private fun isReady(): Boolean {
        // context initialized?
        if (!App.getInstance().isInitFinishedOk() || LicenseManager.isLocked
                || !PrefsRegistry.miscPeriodicUpdates.currentValue()
                || !AppContext.isReady()
                || !AppContext.mapContent().isInitialized()) {
            // Any one failing check skips only this tick, so the next tick tries again.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "isReady(), service not ready, app:${App.getInstance()}, " +
                        "updates: ${PrefsRegistry.miscPeriodicUpdates.currentValue()}, mapContent: ${AppContext.mapContent().isInitialized()}")
            }
            return false
        }

        return true
    }
}
