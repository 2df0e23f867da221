package o

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import app.Logger4

/**
 * Base of the app's started services: the subclass does its work in [onServiceCreate],
 * [onStartCommand] and [onServiceDestroy]; a foreground service shows the notification made by
 * [createNotification] while it runs.
 */
abstract class BaseService : Service() {

    private var notification: Notifications.Builder? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // A service that can't start ends at once.
        if (!onServiceCreate()) {
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A foreground service must show its notification before it does any work.
        if (isForegroundService() && notification == null) {
            val n = createNotification()
            n.setOngoing(isNotificationOngoing())
            notification = n
            try {
                startForeground(getNotificationId(), n.build())
            } catch (e: Exception) {
                Logger4.e(e, "BaseService", "onStartCommand(), startForeground")
            }
        }
        return onStartCommand(intent)
    }

    override fun onDestroy() {
        onServiceDestroy()
        if (notification != null) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            notification = null
        }
        super.onDestroy()
    }

    /** Service created; `false` stops it. */
    abstract fun onServiceCreate(): Boolean

    /** Service is being destroyed. */
    abstract fun onServiceDestroy()

    /** A start request with [intent]; returns the restart mode (Service.START_...). */
    abstract fun onStartCommand(intent: Intent?): Int

    /** Notification of the running service, `null` when it shows none. */
    fun getNotification(): Notifications.Builder? = notification

    /** Show the changes made to [getNotification]. */
    fun refreshNotification() {
        val n = notification ?: return
        updateNotification(n)
        try {
            NotificationManagerCompat.from(this).notify(getNotificationId(), n.build())
        } catch (e: SecurityException) {
            Logger4.e(e, "BaseService", "refreshNotification(), not allowed")
        }
    }

    /** Show the notification of this service and keep it running in the foreground. */
    fun startForegroundNotification() {
        val n = notification ?: createNotification().also {
            it.setOngoing(isNotificationOngoing())
            notification = it
        }
        try {
            startForeground(getNotificationId(), n.build())
        } catch (e: Exception) {
            Logger4.e(e, "BaseService", "startForegroundNotification()")
        }
    }

    /** Remove the notification of this service, which no longer runs in the foreground. */
    fun stopForegroundNotification() {
        if (notification != null) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            notification = null
        }
    }

    /** Stop this service. */
    fun finishService() {
        stopSelf()
    }

    open fun isNotificationOngoing(): Boolean = false

    open fun isForegroundService(): Boolean = false

    open fun createNotification(): Notifications.Builder =
        Notifications.Builder(NotificationHelper.buildTextNotification(this, getNotificationId(),
            NotificationHelper.getChannelId(), "", ""))

    /** Fill [notification] with the current state of the service. */
    open fun updateNotification(notification: Notifications.Builder) {}

    /** Id of this service's notification. */
    abstract fun getNotificationId(): Int
}
