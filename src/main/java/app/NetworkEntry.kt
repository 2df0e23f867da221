package app

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

/**
 * One network seen by [NetworkMonitorCallback], with the capabilities and link properties last
 * reported for it (null until reported).
 */
internal data class NetworkEntry(
    val network: Network,
    val capabilities: NetworkCapabilities? = null,
    val linkProperties: LinkProperties? = null
) {
    val isOnline: Boolean
        get() = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    val isMobile: Boolean
        get() = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true

    val isWifi: Boolean
        get() = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
}
