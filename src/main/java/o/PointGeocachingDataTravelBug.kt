package o

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Runs the application initialization check before handling each broadcast.
 */
abstract class PointGeocachingDataTravelBug : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // initialize app from receiver
        PointGeocachingDataLog.checkInitialization(context)

        // handle the broadcast
        handleReceive(context, intent)
    }

    /**
     * Handles the received broadcast.
     */
    abstract fun handleReceive(context: Context, intent: Intent)
}
