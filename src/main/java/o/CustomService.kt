package o

import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.IBinder
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.core.app.NotificationManagerCompat
import app.ActivityTracker
import app.Logger4
import org.greenrobot.eventbus.EventBus

abstract class CustomService : Service() {

  companion object {

    /**
     * Schedules the action 500 ms later and returns true. For r <= 0 it returns false at once. The
     * result says only whether something was scheduled, not whether any code was handled.
     */
    fun resumeTo(r: Int, a: BaseActivity): Boolean {
      if (r > 0) {
        TaskRunner.runDelayed(500L) {
          // try to handle screen using custom core method
          if (ContentLauncher.open(r.toLong(), a)) {
            // The core handler consumed the code, so the custom codes below are skipped.
            return@runDelayed
          }

          // custom side..
          when (r) {
            100 -> {
              com.dradenia.locus.features.mapDownload.MapDownloadCreatingDialog.show(a)
            }
            101 -> {
              AppLauncher.callHome(ActivityTracker.current())
              ContentLauncher.open(10008L, AppContext.activity(), null, LaunchSource.SERVICE_RESUME_TO)
            }
            105 -> {
              TasksQueueDialog.show(ActivityTracker.getMainActivity()!!, TasksQueueDialog.InitState.STORE_CONTENT)
            }
            110 -> {
              AppLauncher.callHome(a)
            }
            111 -> {
              ContentLauncher.open(10064L, ActivityTracker.current()!!, null, LaunchSource.SERVICE_RESUME_TO)
            }

            else -> {
              // Unknown codes are only logged at warn level; nothing is opened.
              val logger = LogCategory.default
              if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                  "calledResumeTo($r, $a), unknown action")
              }
            }
          }
        }
        return true
      }

      return false
    }
  }

  // current notification of the service
  private var notification: Notifications.Builder? = null
  /**
   * Created in initialize() only when keepDeviceAwake() is true, and released in onDestroy().
   */
  private var wakeLock: GpsWakeLock? = null

  // local binder for the communication
  private val binder = LocalBinder()

  inner class LocalBinder : Binder() {
  }

  // ***********************************
  // **** CALLBACKS OVERRIDDEN SIDE ****
  // ***********************************

  override fun onBind(intent: Intent): IBinder {
    return binder
  }


  /**
   * initialize() runs before the enabled check, so a disabled service may briefly go foreground
   * before destroyService() tears it down.
   */
  override fun onCreate() {
    super.onCreate()

    // log
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
      Logger4.w(null, LogFormatter.format(logger, null), "onCreate(), id: "
          + hashCode() + ", serviceId: " + serviceId())
    }

    // check context
    ContextHolder.attach(this)

    // init service
    initialize()

    // check if service is enabled or not
    if (!onServiceCreate()) {
      // destroy is required, because initialize() may have started the
      // service in foreground.
      finishService()
      // ServiceCreated is not posted; destroyService() has already posted ServiceDestroyed.
      return
    }

    // notify subscribed observers
    EventBus.getDefault().post(
      ActionEvents.ServiceId(serviceId()))
  }


  /**
   * initialize() runs on every start command as well as in onCreate(). It must stay repeatable:
   * the wake lock is acquired once and an existing notification is reused.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // log only when the runtime flag is set
    if ((ClassResolver.resolve(4 - View.combineMeasuredStates(0, 0),
        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
        View.resolveSize(0, 0) + 261) as Class<*>).getField("access\$001").getBoolean(null)) {
      val logger = LogCategory.default
      if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(null, LogFormatter.format(logger, null),
          "onStartCommand($intent, $flags, $startId)")
      }
    }

    // at first initialize service
    initialize()

    // handle the command
    return onStartCommand(intent)
  }


  override fun onDestroy() {
    // log only when the runtime flag is set
    if ((ClassResolver.resolve(4 - Color.blue(0),
        (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 261) as Class<*>)
        .getField("access\$001").getBoolean(null)) {
      val logger = LogCategory.default
      if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(null, LogFormatter.format(logger, null),
          "onDestroy(), " +
              "keepDeviceAwake: ${keepDeviceAwake()}, " +
              "wlManager: $wakeLock")
      }
    }

    // release wake lock
    if (keepDeviceAwake()) {
      // wakeLock is still null if keepDeviceAwake() was false when initialize() ran, hence the
      // safe call.
      wakeLock?.release()
    }
  }

  // ***************************
  // ****** PUBLIC SECTION *****
  // ***************************

  fun finishService() {
    // log only when the runtime flag is set
    if ((ClassResolver.resolve(4 - Color.alpha(0),
        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
        AndroidCharacter.getMirror('0').code + 213) as Class<*>)
        .getField("access\$001").getBoolean(null)) {
      val logger = LogCategory.default
      if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(null, LogFormatter.format(logger, null), "destroy()")
      }
    }

    // invoke custom stop code
    onServiceDestroy()

    // remove foreground notification
    stopForeground(true)

    // cancel service notification
    NotificationHelper.cancelNotification(this, serviceId())

    // stop service
    stopSelf()

    // notify subscribed observers
    EventBus.getDefault().post(
      ActionEvents.TrimServiceId(serviceId()))

  }

  /**
   * Subclasses return true to hold a wake lock from initialize() until onDestroy().
   */
  open fun keepDeviceAwake(): Boolean {
    return false
  }

  // ***************************
  // **** PROTECTED SECTION ****
  // ***************************

  /**
   * Get current notification associated with this service.
   * @return current notification
   */
  protected fun getNotification(): Notifications.Builder? {
    return notification
  }

  /**
   * Create notification that is used for start service in foreground.
   * @return notification for service
   */
  open fun createNotification(): Notifications.Builder {
    // serviceId() doubles as the notification id, so cancelNotification() and startForeground()
    // address this same notification.
    return Notifications.Builder(NotificationHelper.buildNotification(
      this, serviceId(), NotificationHelper.getChannelId()))
  }

  /**
   * Create a new notification and publish it.
   */
  protected fun startNotification() {
    // creates basic notification
    notification = createNotification()

    // publish notification
    refreshNotification()
  }

  /**
   * Update current notification associated with service and post it again.
   */
  fun refreshNotification() {
    // Does nothing until startNotification() or a foreground initialize() has created the builder.
    notification?.apply {
      // set as notification
      updateNotification(this)

      // post updated notification
      NotificationManagerCompat.from(this@CustomService).notify(serviceId(), build())
    }
  }

  /** Show this service's notification and keep the service in the foreground (TrackRecordingService). */
  fun startForegroundNotification() {
    val n = notification ?: createNotification().also { notification = it }
    updateNotification(n)
    startForeground(serviceId(), n.build())
  }

  /** Take this service out of the foreground and remove its notification. */
  fun stopForegroundNotification() {
    stopForeground(true)
    notification = null
  }

  /**
   * Method to initialize service.
   */
  private fun initialize() {
    // log
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
      Logger4.w(null, LogFormatter.format(logger, null),
        "initialize(), " +
            "id: " + hashCode() + ", serviceId: " + serviceId())
    }

    // ensure context connection
    ContextHolder.attach(this)

    // no notification yet, cancel any posted one with this id
    if (notification == null) {
      // With no builder yet, any notification already posted under this id is cleared.
      NotificationHelper.cancelNotification(this, serviceId())
    }

    // init wake lock
    if (keepDeviceAwake() && (wakeLock == null)) {
      // The null check keeps repeated initialize() calls from acquiring a second lock.
      GpsWakeLock("CustomService")
          .also { wakeLock = it }
          .acquire()
    }

    // start service in foreground if required
    val currentNotification = notification

    // Foreground start repeats on each initialize(). The builder is created only on the first call
    // and reused afterwards.
    if (isForegroundService()) {
      if (currentNotification == null) {
        notification = createNotification()
      }
      notification?.apply {
        updateNotification(this)
        // Android rejects a zero id for startForeground(), so serviceId() must be non-zero for
        // foreground services.
        startForeground(serviceId(), this@CustomService.notification!!.build())
      }
    }
  }

  /**
   * Check if service is currently enabled.
   * @return if service is enabled
   */
  abstract fun onServiceCreate(): Boolean

  /**
   * Stop any active work that this service provides.
   */
  abstract fun onServiceDestroy()

  /**
   * Main method for service actions.
   * @param intent specified intent
   * @return code that specifies how service will behave (@link START_STICKY for example)
   */
  abstract fun onStartCommand(intent: Intent?): Int

  /**
   * Unique service ID.
   * @return unique service ID
   */
  abstract fun serviceId(): Int

  /**
   * Check if service should run in foreground depending on current service type.
   * @return `TRUE` to run service in foreground
   */
  abstract fun isForegroundService(): Boolean

  /**
   * Method to insert specified notification into service. This method is also
   * be used for service in foreground.
   * @param notification Work notification
   */
  open fun updateNotification(notification: Notifications.Builder) {
    // custom code
  }
}
