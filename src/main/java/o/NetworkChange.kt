package o

/**
 * State of the network connection, posted on the event bus when it changes: whether the network
 * is metered and whether the device is connected.
 */
data class NetworkChange(val isMetered: Boolean, val isConnected: Boolean)
