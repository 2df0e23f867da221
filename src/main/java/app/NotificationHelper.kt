package app

import androidx.core.app.NotificationManagerCompat
import o.AppContext

/**
 * Notifications of the application.
 */
object NotificationHelper {

    /**
     * Remove all notifications of the application.
     */
    fun cancelAll() {
        NotificationManagerCompat.from(AppContext.context).cancelAll()
    }
}
