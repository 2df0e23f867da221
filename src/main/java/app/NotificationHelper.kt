package app

import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationManagerCompat
import o.AppContext

/**
 * Notifications of the app's services (the channels and the notices are [o.NotificationHelper]'s).
 */
object NotificationHelper {

    /**
     * Remove all notifications of the application.
     */
    fun cancelAll() {
        NotificationManagerCompat.from(AppContext.context).cancelAll()
    }

    /** Channel of the services' notifications (the info channel). */
    fun getDefaultChannel(): String = o.NotificationHelper.getChannelId()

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
