package app

/**
 * Listener of a device connection.
 */
interface ConnectionListener {

    /**
     * The connection ended without being cancelled.
     */
    fun onConnectionLost()
}
