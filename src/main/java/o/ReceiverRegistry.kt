package o

import android.content.BroadcastReceiver
import android.content.IntentFilter

/**
 * Registers broadcast receivers for single actions on the application context, so they live until
 * unregistered.
 */
object ReceiverRegistry {

    /**
     * Register [receiver] for broadcasts of [action].
     */
    @JvmStatic
    fun register(receiver: BroadcastReceiver, action: String) {
        AppContext.get().registerReceiver(receiver, IntentFilter(action))
    }

    /**
     * Unregister [receiver]; a receiver that is not registered is ignored.
     */
    @JvmStatic
    fun unregister(receiver: BroadcastReceiver) {
        try {
            AppContext.get().unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
    }
}
