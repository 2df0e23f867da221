package app

import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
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

    private const val CHANNEL_INFO = "channel_info"

    /**
     * Channel of the application's info notifications (made on first use).
     */
    fun getChannelId(): String {
        NotificationManagerCompat.from(AppContext.context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_INFO, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(AppContext.context.getString(com.dradenia.locus.core.R.string.backup_notification_channel))
                .build())
        return CHANNEL_INFO
    }

    /**
     * Show notification [notificationId] with [title] and [text] in [channelId]; a notification
     * with the same id is replaced.
     */
    fun showNotification(context: Context, notificationId: Int, channelId: String,
            title: CharSequence, text: CharSequence, iconSmall: Int) {
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(iconSmall)
            .setContentTitle(title)
            .setContentText(text)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        } catch (e: SecurityException) {
            Logger4.e(e, "NotificationHelper", "showNotification($notificationId), not allowed")
        }
    }

    /** Remove notification [notificationId]. */
    fun cancelNotification(context: Context, notificationId: Int) {
        NotificationManagerCompat.from(context).cancel(notificationId)
    }

    /** Channel of the services' notifications (the info channel). */
    fun getDefaultChannel(): String = getChannelId()

    /**
     * Notification [notificationId] of a service in [channelId] with [title] and [text]; the
     * service shows it.
     */
    fun createNotification(context: Context, notificationId: Int, channelId: String,
            title: CharSequence, text: CharSequence): o.Notifications.Builder =
        o.Notifications.Builder(context, channelId)
            .setSmallIcon(com.dradenia.locus.core.R.drawable.ic_launcher_base)
            .setTitle(title)
            .setText(text)

    /** Same as [getDefaultChannel]. */
    fun defaultChannelId(): String = getDefaultChannel()

    /**
     * Notification [id] of a service in [channelId] titled [contentTitle], with [bigIcon] as its
     * large icon when given; the service shows it.
     */
    fun createBuilder(context: Context, id: Int, channelId: String, contentTitle: CharSequence,
            bigIcon: Bitmap? = null): o.Notifications.Builder =
        createNotification(context, id, channelId, contentTitle, "").setLargeIcon(bigIcon)
}
