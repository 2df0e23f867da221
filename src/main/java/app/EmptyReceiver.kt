package app

/**
 * The receiver given when no provider is set or the provider has none: receiving does nothing.
 */
internal object EmptyReceiver : ReceiverHolder.Receiver {
    override fun onReceive() {
    }
}
