package o

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.Logger4

/**
 * Starting of the app's services.
 */
object ServiceUtils {

    /**
     * Start the service of [intent]; with [foreground] it is started as a foreground service
     * (it must show its notification at once).
     */
    fun startService(context: Context, intent: Intent, foreground: Boolean) {
        try {
            if (foreground) {
                ContextCompat.startForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        } catch (e: Exception) {
            Logger4.e(e, "ServiceUtils", "startService($intent), not allowed")
        }
    }
}
