package app

/**
 * Describes the status of the network connection.
 */
internal data class NetworkStatus(
    /** Whether the device is online or not. */
    private val isOnline: Boolean,
    /** Whether the device is connected to a mobile network or not. */
    private val isMobile: Boolean,
    /** Whether the device is connected to a wifi network or not. */
    private val isWifiConnected: Boolean
)
