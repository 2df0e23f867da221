package o

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.dradenia.locus.core.R
import app.Logger4
import app.hasText
import o.ResourceUtils as TextResources

/**
 * Helper class which is used for preparing basic structure behind notifications
 * in application.
 */
object NotificationHelper {

    // NOTIFICATION GROUPS
    private val servicesGroupId = "group_services"
    private val infoGroupId = "group_info"

    // NOTIFICATION CHANNELS
    private val infoChannelId = "channel_info"
    private val navigationChannelId = "channel_navigation"
    private val trackRecordChannelId = "channel_track_rec"
    private val servicesChannelId = "channel_services"

    /**
     * Get track record notification channel ID.
     */
    fun trackRecordChannel(): String {
        // Callers must post to this ID only after createChannels has run, because on Android 8+ a
        // notification sent to a channel that does not exist is not shown.
        return trackRecordChannelId
    }

    /**
     * Get services notification channel ID.
     */
    fun servicesChannel(): String {
        return servicesChannelId
    }

    /**
     * Get info notification channel ID; the channels are created on first use.
     */
    fun getChannelId(): String {
        if (!NotificationSetup.channelsCreated) createChannels(AppContext.context)
        return infoChannelId
    }

    const val CHANNEL_COUNT = 8

    /**
     * Creates all notification channels for application.
     * @param context context used for creation
     */
    fun createChannels(context: Context) {
        // Channels exist only on platforms that support them; on older ones this returns without
        // creating anything or marking channels as created.
        if (!AndroidVersion.supportsChannels) return
        // Without a NotificationManager nothing is created and setChannelsCreated is not reached.
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return

        // GROUPS
        // group: services
        NotificationChannelGroup(
            servicesGroupId,
            TextResources.text(R.string.channel_notify_service_name)
        ).apply {
            nm.createNotificationChannelGroup(this)
        }

        // group: info
        NotificationChannelGroup(
            infoGroupId,
            TextResources.text(R.string.info)
        ).apply {
            nm.createNotificationChannelGroup(this)
        }

        // CHANNELS
        // channel: general info
        NotificationChannel(
            infoChannelId,
            TextResources.text(R.string.channel_notify_info_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            group = infoGroupId
            description = TextResources.text(R.string.channel_notify_info_desc)
            nm.createNotificationChannel(this)
        }

        // channel: navigation
        NotificationChannel(
            navigationChannelId,
            TextResources.text(R.string.navigation),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            group = servicesGroupId
            // Importance and sound are fixed once the channel exists on the device, so changing
            // them here affects only fresh installs or a channel with a new ID.
            setSound(null, null)
            nm.createNotificationChannel(this)
        }

        // channel: track record
        NotificationChannel(
            trackRecordChannelId,
            TextResources.text(R.string.track_record),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            // Silent like navigation, so updates posted during recording make no sound.
            group = servicesGroupId
            setSound(null, null)
            nm.createNotificationChannel(this)
        }

        // channel: services
        NotificationChannel(
            servicesChannelId,
            TextResources.text(R.string.channel_notify_service_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            // Shares the services group name string but is a separate channel from the group
            // itself.
            group = servicesGroupId
            setSound(null, null)
            nm.createNotificationChannel(this)
        }

        // DELETION
        // channel: point photo uploading
        nm.deleteNotificationChannel("channel_lo_point_photo_uploading")

        // MISC
        // notify all channels created
        context.notificationSetup().setChannelsCreated(
            nm
        )
    }

    /**
     * Builds the complete notification.
     * @param id            notification identifier
     * @param channelId     channel ID used in notification
     * @param title         text of notification title
     * @param text          notification text
     * @param details       details about notification
     * @param iconSmall     notification small icon
     * @param iconBig       notification big icon
     * @return [NotificationCompat.Builder] instance
     */
    fun buildNotification(
        context: Context,
        id: Int,
        channelId: String,
        title: CharSequence = "",
        text: CharSequence = "",
        details: CharSequence = "",
        iconSmall: Int = R.drawable.ic_launcher_simple,
        iconBig: Bitmap? = defaultBitmap()
    ): NotificationCompat.Builder {
        // create direct intent
        val pi = when (id) {
            // ID 1 gets a pending intent from an empty Intent instead of one that opens the main
            // activity.
            1 -> {
                Intent().createPendingIntent(context, id)
            }

            // intent for showing main screen
            else -> Intent(
                context,
                (context.applicationContext as GisApplication).definition.mainActivityClass
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The notification ID travels as "EXTRA_RESUME_TO" so the opened activity can tell
                // which notification was tapped.
                putExtra("EXTRA_RESUME_TO", id)
            }.createActivityPendingIntent(context, id)
        }

        // build notification
        return NotificationCompat.Builder(context, channelId).apply {
            setContentTitle(title)

            // show small icon
            setSmallIcon(iconSmall)

            // show big icon (if exists)
            iconBig?.let { setLargeIcon(it) }

            // show almost default text data
            setContentText(text)
            setSubText(details)
            setColor(ThemeColors.getPrimaryColor())
            setWhen(
                System.currentTimeMillis()
            )

            // set intent
            setContentIntent(pi)
            setAutoCancel(true)
        }
    }

    /**
     * Set general info data about choosen object.
     * @param context application context
     * @param notificationId ID of current notification
     * @param channelId channel for notification
     * @param title subject of notification
     * @param text message that need to be shown in a notification
     * @param iconSmall icon ID representing notification
     * @param subText sub text of background info
     * @param builder optional builder can handle final version of [NotificationCompat.Builder]
     */
    fun showNotification(
        context: Context = AppContext.context,
        notificationId: Int = NotificationIds.next(),
        channelId: String,
        title: CharSequence,
        text: CharSequence,
        iconSmall: Int = R.drawable.ic_info_outline,
        iconLargeId: Int = 0,
        subText: String = "",
        ie: ((Intent) -> Unit)? = null,
        builder: ((NotificationCompat.Builder) -> Unit)? = null
    ) {
        // Any failure while building or posting is logged and swallowed, so callers never see an
        // exception and the notification is simply missing.
        try {
            // start building notification
            val builderLocus = NotificationCompat.Builder(context, channelId).apply {
                // update small part of notification
                setSmallIcon(iconSmall)
                setContentTitle(title)
                setContentText(text)
                // 0: no large icon
                if (iconLargeId != 0) setLargeIcon(BitmapFactory.decodeResource(context.resources, iconLargeId))

                // update other parts of notification
                setColor(ThemeColors.getPrimaryColor())
                setWhen(
                    System.currentTimeMillis()
                )
                setShowWhen(true)

                // set sub text
                if (hasText(subText)) {
                    setSubText(subText)
                }

                // intent that opens the application
                context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?.let { iIn ->
                        iIn.putExtra("EXTRA_I_NOTIFICATION_ID", notificationId)
                        // Runs only when the package has a launch intent; otherwise the
                        // notification is posted without a tap action.
                        iIn.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                        // Called after the ID extra and flags are set, so the callback can add
                        // extras or override them.
                        ie?.invoke(iIn)
                        setContentIntent(
                            iIn.createActivityPendingIntent(context)
                        )
                    }
            }

            // update builder
            builder?.invoke(builderLocus)

            // notify notification
            val notifyManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE)!! as NotificationManager
            // Posting with an ID that is already shown replaces that notification; the builder
            // callback has already run, so its changes are included.
            notifyManager.notify(notificationId, builderLocus.build())
        } catch (e: Exception) {
            val logger = LogCategory.default
            // The check keeps the long message string from being built when error logging is off.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e, LogFormatter.format(logger, null),
                    "displayNotification($context, $notificationId, " +
                            "$title, $text, $iconSmall, $iconLargeId, $subText, $ie, $builder)"
                )
            }
        }
    }

    /**
     * Remove all notifications of the application.
     */
    fun cancelAll() {
        NotificationManagerCompat.from(AppContext.context).cancelAll()
    }

    fun cancelNotification(context: Context, notificationId: Int) {
        // A failure here is logged, not thrown, so cancelling is always safe for the caller to
        // ignore.
        try {
            (context.getSystemService(Context.NOTIFICATION_SERVICE)!!
                    as NotificationManager).cancel(notificationId)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e, LogFormatter.format(logger, null),
                    "cancelNotification($context, $notificationId)"
                )
            }
        }
    }

    /**
     * Default bitmap used in notifications.
     */
    fun defaultBitmap(): Bitmap {
        // As the default of iconBig, this runs on every buildNotification call that omits that
        // argument.
        return ContextCompat.getDrawable(AppContext.context, R.drawable.ic_launcher_base)!!.toBitmap()
    }

    /**
     * subText is passed as details, and the big icon falls back to defaultBitmap.
     */
    fun buildSimpleNotification(context: Context, id: Int, chId: String, title: CharSequence, text: CharSequence, subText: CharSequence, smallIcon: Int): NotificationCompat.Builder {
        return buildNotification(context, id, chId, title, text, subText, smallIcon)
    }

    fun buildTextNotification(context: Context, id: Int, chId: String, title: CharSequence, text: CharSequence): NotificationCompat.Builder  {
        // Details stay empty and both icons use buildNotification's defaults.
        return buildNotification(context, id, chId, title, text)
    }
}
