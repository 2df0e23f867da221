package app

import android.app.Service
import android.content.Intent
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.IBinder
import o.AppLifecycleEvents
import o.AppState
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import org.greenrobot.eventbus.EventBus

/**
 * Network parameters wrapper.
 *
 * @param network network related to this set of parameters.
 * @param networkCapabilities selected network capabilities.
 * @param linkProperties connection information for given network.
 */
data class NetworkParameters(
    val network: Network,
    val networkCapabilities: NetworkCapabilities? = null,
    val linkProperties: LinkProperties? = null
) {
    class TaskRemovalService : Service() {
        override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
            val logger = LogCategory.default
            // Lower level values are more verbose; checking first avoids formatting when debug
            // output is off.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                val writer = Logger4
                writer.d(null, LogFormatter.format(logger, null), "onStartCommand()", arrayOf<Any>())
            }

            // do not restart service if killed
            return START_NOT_STICKY
        }

        override fun onBind(intent: Intent?): IBinder? {
            // binding not allowed
            return null
        }

        override fun onTaskRemoved(rootIntent: Intent) {
            // Calls the framework's onTaskRemoved before running its own cleanup.
            super.onTaskRemoved(rootIntent)

            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                val writer = Logger4
                writer.w(
                    null, LogFormatter.format(logger, null),
                    StringBuilder().run {
                        append("onTaskRemoved($rootIntent), visible: ")
                        append(AppState.isForeground)
                        toString()
                    }, arrayOf<Any>()
                )
            }

            // mark as not visible and notify listeners
            if (AppState.isForeground.get()) {
                // Posting only when visible was true avoids a second EnterBackground event for a
                // state that is already hidden.
                AppState.isForeground.set(false)
                AppState.visibleFlag.value = false
                EventBus.getDefault().post(AppLifecycleEvents.EnterBackground())
            }

            // removed task from app
            stopSelf()
        }

    }

    /**
     * @return `true` if network is usable.
     */
    fun isUsable(): Boolean {
        // Missing capabilities count as unusable.
        return networkCapabilities?.let { checkCapabilities(it) } ?: false
    }

    /**
     * @return `true` if cellular connection should be available.
     */
    fun isCellular(): Boolean {
        // Missing capabilities give false, like isUsable.
        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
    }

    /**
     * @return `true` if wifi connection should be available.
     */
    fun isWifi(): Boolean {
        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    }

    /**
     * Check if [target] is OK to be "usable" network.
     *
     * @param target target network capabilities.
     */
    private fun checkCapabilities(target: NetworkCapabilities): Boolean {
        // assign initial flag
        var howValid = target.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        // if enabled, a validated network is accepted as well
        if (DeviceConfig.allowValidatedNetwork) {
            // INTERNET alone suffices; VALIDATED only adds acceptance when the device flag is on.
            howValid = howValid || target.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }

        // OK, seems proper
        return howValid
    }
}
