package app

/**
 * Told when reading from a device's connection has ended by itself (the device closed it, it
 * failed or timed out), not when the reading was cancelled.
 */
fun interface ConnectionCallback {

    fun onFinished()
}
