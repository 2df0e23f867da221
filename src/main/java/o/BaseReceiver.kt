package o

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver of the app's broadcasts: each received intent is passed to [onReceiveIntent].
 */
abstract class BaseReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        onReceiveIntent(context, intent)
    }

    /** Handles the received [intent]. */
    abstract fun onReceiveIntent(context: Context, intent: Intent)
}
