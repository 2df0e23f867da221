/*
 * Holds a single NetworkMonitorCallback that, once registered with the ConnectivityManager,
 * replaces the known network entries and recomputes an aggregate NetworkStatus on every change.
 * The status starts fully offline. Each flag becomes true when any one current entry has it.
 */
package app

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import androidx.compose.runtime.State
import o.MutableValues

internal object NetworkMonitor {

    private val mutableStatus = MutableValues.create(NetworkStatus(
        isOnline = false,
        isMobile = false,
        isWifiConnected = false
    ))

    private val status: State<NetworkStatus> = mutableStatus

    var parameters = emptyArray<NetworkEntry>()
        private set

    /**
     * Lazy and held once, so register and unregister always pass the same callback instance.
     */
    private val networkCallback by lazy {
        NetworkMonitorCallback { parameters ->
            this.parameters = parameters
            mutableStatus.value = NetworkStatus(
                isOnline = this.parameters.any { it.isOnline },
                isMobile = this.parameters.any { it.isMobile },
                isWifiConnected = this.parameters.any { it.isWifi }
            )
        }
    }

    fun register(application: Application) {
        // Unregistering first avoids registering the same callback twice, which
        // ConnectivityManager rejects. On a first call it throws because nothing is registered,
        // and the catch below swallows that.
        unregister(application)
        (application.getSystemService(Context.CONNECTIVITY_SERVICE)!! as ConnectivityManager)
            .registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
    }

    fun unregister(application: Application) {
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE)!! as ConnectivityManager
        try {
            manager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            // ignored
        }
    }
}
