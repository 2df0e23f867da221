/*
 * Keeps one NetworkEntry per reported network, with the most recently changed network last.
 * Availability adds or moves an entry, loss removes it, and capability or link changes replace it
 * with a copy. Each change hands a fresh array to the callback.
 */
package app

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkMonitorCallback(private val callback: (Array<NetworkEntry>) -> Unit) : ConnectivityManager.NetworkCallback() {
    private val parameters = mutableListOf<NetworkEntry>()

    override fun onAvailable(network: Network) {
        // Reusing an existing entry keeps its capabilities and link properties across a repeated
        // onAvailable. Removing and re-adding moves it to the end; removing a new entry does
        // nothing.
        val parameter = parameters.find { it.network == network } ?: NetworkEntry(network)
        parameters.remove(parameter)
        parameters += parameter
        publish()
    }

    override fun onLost(network: Network) {
        parameters.find { it.network == network }?.let {
            parameters.remove(it)
            publish()
        }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        update(network) { it.copy(capabilities = networkCapabilities) }
    }

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        update(network) { it.copy(linkProperties = linkProperties) }
    }

    /**
     * Changes for a network with no entry are dropped without publishing.
     */
    private fun update(network: Network, transform: (NetworkEntry) -> NetworkEntry) {
        parameters.find { it.network == network }?.let {
            parameters.remove(it)
            parameters += transform(it)
            publish()
        }
    }

    private fun publish() {
        callback(parameters.toTypedArray())
    }
}
