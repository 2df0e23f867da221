package app

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import o.AppContext

/**
 * This intent as a broadcast pending intent of the application (immutable, sent back to the app's
 * own receivers).
 */
fun Intent.toPendingIntent(requestCode: Int = 0): PendingIntent {
    val context = AppContext.get()
    setPackage(context.packageName)
    return PendingIntent.getBroadcast(context, requestCode, this,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
}

/**
 * Register this receiver in the application for the broadcasts of [actions]; registering again
 * replaces the earlier registration.
 */
fun BroadcastReceiver.register(vararg actions: String) {
    unregister()
    val filter = IntentFilter().apply { actions.forEach { addAction(it) } }
    ContextCompat.registerReceiver(AppContext.get(), this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    registeredReceivers.add(this)
}

/**
 * Unregister this receiver if it is registered.
 */
fun BroadcastReceiver.unregister() {
    if (registeredReceivers.remove(this)) {
        AppContext.get().unregisterReceiver(this)
    }
}

private val registeredReceivers: MutableSet<BroadcastReceiver> =
    java.util.Collections.synchronizedSet(HashSet())
