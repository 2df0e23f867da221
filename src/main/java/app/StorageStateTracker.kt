/*
 * Tracks whether device storage is OK from the storage-low and storage-OK broadcasts. createFilter
 * supplies both actions, and onReceive writes false for low and true for OK through the base
 * tracker. isStorageOk does not use the written state: it reads the last sticky broadcast for the
 * same filter each time it is called.
 */
package app

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class StorageStateTracker(
    context: Context,
    callback: TrackerCallback
) : BroadcastStateTracker<Boolean>(context, callback) {

    override fun createFilter(): IntentFilter = IntentFilter().apply {
        addAction(Intent.ACTION_DEVICE_STORAGE_OK)
        addAction(Intent.ACTION_DEVICE_STORAGE_LOW)
    }

    override fun onReceive(intent: Intent) {
        if (intent.action == null) {
            return
        }

        ReceiveHook.write()
        DeviceReceiveHook.write()

        intent.action
        // Only these two actions write a value; any other action leaves the state unchanged.
        when (intent.action) {
            Intent.ACTION_DEVICE_STORAGE_LOW -> {
                write(false)
            }
            Intent.ACTION_DEVICE_STORAGE_OK -> {
                write(true)
            }
        }
    }

    override val isStorageOk: Boolean
        get() {
            // the last sticky broadcast tells the state; without one storage counts as OK
            val stickyIntent =
                context.registerReceiver(null, createFilter())
            var result = true
            if (stickyIntent != null && stickyIntent.action != null) {
                val action = stickyIntent.action
                when (action) {
                    Intent.ACTION_DEVICE_STORAGE_OK -> {
                        result = true
                    }
                    Intent.ACTION_DEVICE_STORAGE_LOW -> {
                        result = false
                    }
                    else -> {
                        result = false
                    }
                }
            }
            return result
        }
}
