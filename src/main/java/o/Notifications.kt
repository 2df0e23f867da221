package o

import android.app.Notification
import android.app.PendingIntent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat

/**
 * Notifications of the app's services.
 */
object Notifications {

    /**
     * Notification of a service (a builder made by [NotificationHelper]), kept by the service and
     * changed as its work goes on.
     */
    class Builder(private val builder: NotificationCompat.Builder) {

        fun setSmallIcon(icon: Int): Builder = apply { builder.setSmallIcon(icon) }

        fun setTitle(title: CharSequence): Builder = apply { builder.setContentTitle(title) }

        /** Same as [setContentText]. */
        fun setText(text: CharSequence): Builder = setContentText(text)

        fun setContentText(text: CharSequence?): Builder = apply { builder.setContentText(text) }

        fun setSubText(text: CharSequence?): Builder = apply { builder.setSubText(text) }

        fun setProgress(max: Int, progress: Int, indeterminate: Boolean): Builder =
            apply { builder.setProgress(max, progress, indeterminate) }

        fun setOngoing(ongoing: Boolean): Builder = apply { builder.setOngoing(ongoing) }

        fun setLargeIcon(icon: Bitmap?): Builder = apply { builder.setLargeIcon(icon) }

        /** [text] in full when the notification is expanded. */
        fun setBigText(text: CharSequence?): Builder =
            apply { builder.setStyle(NotificationCompat.BigTextStyle().bigText(text)) }

        fun setStyle(style: NotificationCompat.Style): Builder = apply { builder.setStyle(style) }

        /** A button [title] with [icon] that runs [intent]. */
        fun addAction(icon: Int, title: CharSequence, intent: PendingIntent?): Builder =
            apply { builder.addAction(icon, title, intent) }

        fun build(): Notification = builder.build()
    }
}
