package o

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.Logger4

/** Kinds of the app's notifications. */
open class BaseNotification {

    /** Size of a notification: one line of text, or its whole text expanded. */
    enum class NotificationSize { SMALL, LARGE }
}

/** A notification of the app: shown by [AppNotifications.show] in its channel [channelId]. */
class AppNotification : BaseNotification() {
    var channelId: String = ""
    var title: CharSequence = ""
    var text: CharSequence = ""
    var icon: Int = 0
    /** Priority, from -2 (min) to 2 (max), as NotificationCompat's priorities. */
    var priority: Int = 0
    /** Line under the text naming what a tap leads to. */
    var actionText: CharSequence = ""
    /** Notification flags added to the built notification (Notification.FLAG_...). */
    var flags: Int = 0
    var size: NotificationSize = NotificationSize.SMALL
}

/** Shows the app's notifications; one notification a channel (a new one replaces it). */
class AppNotifications private constructor() {

    /** Shows [notification]; a [cancelable] one is removed when tapped. */
    fun show(notification: AppNotification, cancelable: Boolean) {
        val context = AppContext.context
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(NotificationChannelCompat.Builder(notification.channelId,
            NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(notification.title).build())
        val builder = NotificationCompat.Builder(context, notification.channelId)
            .setSmallIcon(notification.icon)
            .setContentTitle(notification.title)
            .setContentText(notification.text)
            .setSubText(notification.actionText)
            .setPriority(notification.priority)
            .setAutoCancel(cancelable)
        if (notification.size == BaseNotification.NotificationSize.LARGE) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(notification.text))
        }
        val built = builder.build()
        built.flags = built.flags or notification.flags
        try {
            manager.notify(notification.channelId.hashCode(), built)
        } catch (e: SecurityException) {
            Logger4.e(e, "AppNotifications", "show(${notification.channelId}), not allowed")
        }
    }

    companion object {
        private val instance = AppNotifications()

        fun getInstance(): AppNotifications = instance
    }
}
