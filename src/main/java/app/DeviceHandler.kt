package app

/**
 * Owner of a device connection, told when the connection ends by itself.
 */
interface DeviceHandler {
    fun onConnectionLost()
}
