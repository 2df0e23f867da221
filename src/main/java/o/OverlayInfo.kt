package o

import android.app.Service
import android.content.Context
import android.content.Intent
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe as EventSubscriber
import o.AppInfo as ResourceHolder
import o.IconFactory as ImageResource

/**
 * Service that shows information about running overlay services in a notification.
 */
class OverlayInfo : CustomService() {

    companion object {

        /** Notification id used when current item does not define its own one. */
        private const val NOTIFICATION_ID = 110

        @JvmField
        val MAX_ACTIONS = 8

        /** True if given overlay service is running. */
        var isRunning: Boolean = false
            private set

        /**
         * Manually start subservice which control information view.
         */
        fun start() {
            // check if service is already running or not
            if (isRunning) {
                // already running - just post event to update texts
                EventBus.getDefault().post(InfoEvents.Update())
            } else {
                val context: Context = AppContext.get()
                // When not yet running, a new service instance is created. isRunning only turns
                // true in onCreate(), so calls made before then start the service again rather
                // than posting an update.
                ServiceStarter.start(context, Intent(context, OverlayInfo::class.java), true)
            }
        }

        /**
         * Stop subservice which controls information view.
         */
        fun stop() {
            // Skipped when not running, so stop() never creates a service just to finish it.
            if (isRunning) {
                val context: Context = AppContext.get()
                val intent = Intent(context, OverlayInfo::class.java).apply {
                    // The key must match the one read in onStartCommand(), or the service
                    // refreshes instead of finishing.
                    putExtra("EXTRA_FINISH", true)
                }
                ServiceStarter.start(context, intent, true)
            }
        }
    }

    /** Holder for all items we need to display. */
    private val items: MutableList<OverlayItem> = ArrayList()

    /** Current selected item and it's info. */
    private var currentItem: OverlayItem? = null

    /**
     * Id of the notification, taken from the current item or the default one.
     * @return id which should uniquely identify this notification
     */
    override fun serviceId(): Int {
            // currentItem is reset on every buildNotification(), so this id can change between
            // refreshes when the selected item changes. Without a selected item or its params, it
            // falls back to 110.
            return (currentItem?.extra() as? OverlayItemParams)
                ?.notificationId()
                ?: NOTIFICATION_ID
        }

    override fun isForegroundService(): Boolean = true

    override fun onServiceCreate(): Boolean {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "customOnCreate()")
        }

        // set info that current service is running
        isRunning = true

        // register to EventBus
        EventBus.getDefault().register(this)

        return true
    }

    override fun onServiceDestroy() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "customOnDestroy()")
        }

        // set info that service is no longer running
        isRunning = false

        // unregister from EventBus
        EventBus.getDefault().unregister(this)
    }

    override fun onStartCommand(intent: Intent?): Int {
        // A null intent gets no refresh. The service finishes, and returning START_NOT_STICKY
        // keeps the system from restarting it without an intent.
        if (intent == null) {
            // this should not happen
            finishService()
            return Service.START_NOT_STICKY
        }

        // finish service or refresh its content
        if (intent.getBooleanExtra("EXTRA_FINISH", false)) {
            this.finishService()
        } else {
            this.refreshNotification()
        }

        // in every case start as NOT_STICKY
        return Service.START_NOT_STICKY
    }

    /**
     * Runs on the main thread, the same thread as refreshes started from onStartCommand().
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onEvent(cmd: InfoEvents.Update) {
        refreshNotification()
    }

    /**
     * Override creation of notification.
     * @return instance of notification object.
     */
    override fun createNotification(): Notifications.Builder {
        // clear current data
        currentItem = null
        // The list is rebuilt from the registry on every build, so removed items disappear on the
        // next refresh.
        items.clear()

        // check if there is at least one item
        val allItems = OverlayItemRegistry.items()
            .sortedByDescending { (it.extra()!! as OverlayItemParams).priority().ordinal }
        if (allItems.isNotEmpty()) {
            // set very first item as current if it has high priority
            val priority = (allItems.first().extra()!! as OverlayItemParams).priority()
            // Only a HIGH priority leader becomes current. Otherwise the title falls back to the
            // app name and the text lists every title.
            if (priority == Level.HIGH) {
                currentItem = allItems.first()
            }

            // add all as informative list
            items.addAll(allItems)
        }

        // get image value (to be able add to notification)
        val imgId = currentItem?.icon() as? Int
        // Only an Int icon is loaded. Any other icon type leaves the notification without a big
        // icon.
        val imgIcon = imgId?.let {
            ImageResource.fromRes(it)
                .toBitmap()
        }

        // create notification
        val notB = Notifications.Builder(NotificationHelper.buildNotification(
                context = this,
                id = serviceId(),
                channelId = NotificationHelper.getChannelId(),
                title = ResourceUtils.getString(R.string.X_is_running, ResourceHolder.appName()),
                iconBig = imgIcon))

        // set progress
        (currentItem?.extra() as? OverlayItemParams)?.progress()?.let { baseId ->
            if (baseId > 0) {
                // The maximum is 100, so progress is read as a percentage, for example 40 shows
                // 40/100. A value of 0 or less adds no bar.
                notB.setProgress(100, baseId, false)
            }
        }

        return notB
    }

    override fun updateNotification(builder: Notifications.Builder) {
        // setup main content text
        val mainInfo = currentItem?.title()
                ?: ResourceUtils.getString(R.string.X_is_running, ResourceHolder.appName())
        builder.setContentText(mainInfo)

        // append current selected info
        var bigText: CharSequence? = currentItem?.text()
        // Without a selected text, titles are joined, for example "A, B". No items gives empty
        // text.
        if (bigText == null) {
            bigText = StringBuilder().apply {
                items.forEach {
                    // The separator goes only between titles, never before the first one.
                    if (this.isNotEmpty()) {
                        append(", ")
                    }
                    append(it.title())
                }
            }
        }
        builder.setBigText(bigText)
    }
}
