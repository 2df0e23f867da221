/*
 * Reports whether any network offers internet access: construction registers a callback for
 * internet-capable networks, and each available or lost event recomputes the overall state and
 * passes it to the listener. Call unregister to stop these callbacks.
 */
package o

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal class CallbackConnectivityObserver(private val connectivityManager: ConnectivityManager, private val listener: ConnectivityObserver.Listener) : ConnectivityObserver {

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = network.update(true)
        override fun onLost(network: Network) = network.update(false)
    }

    init {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, callback)
    }

    override fun isOnline(): Boolean = connectivityManager.allNetworks.any { it.isConnected }
    override fun unregister() = connectivityManager.unregisterNetworkCallback(callback)

    /**
     * The changed network counts as connected when added and disconnected when lost, because a
     * lost network may still appear in allNetworks; for example, losing the only network reports
     * false.
     */
    @Suppress("DEPRECATION")
    private fun Network.update(added: Boolean) =
        listener.onConnectivityChanged(connectivityManager.allNetworks.any { if (it == this) added else it.isConnected })

    @Suppress("DEPRECATION")
    private val Network.isConnected: Boolean
        get() = connectivityManager.getNetworkCapabilities(this)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
}
