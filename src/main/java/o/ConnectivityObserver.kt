package o

/**
 * Watches whether any network with internet access is available, as CallbackConnectivityObserver
 * does through ConnectivityManager; [unregister] stops the watching.
 */
internal interface ConnectivityObserver {

    fun isOnline(): Boolean

    fun unregister()

    /**
     * Told the new state each time a network is gained or lost.
     */
    fun interface Listener {
        fun onConnectivityChanged(isOnline: Boolean)
    }
}
