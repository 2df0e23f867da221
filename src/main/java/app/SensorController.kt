package app
import org.greenrobot.eventbus.EventBus
import o.ResourceUtils

import android.media.AudioTrack
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.dradenia.android.sensors.R
import java.util.Timer
import java.util.TimerTask
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Controls a single sensor. It contains methods which start / stop the sensor and manage its connection.
 */
class SensorController(val sensor: Sensor) {

    /**
     * Flag if sensor is started.
     */
    private var started = false

    /**
     * Particular adapter used to handle current device
     */
    val adapter: SensorAdapter by lazy {
        // Created on first access, not during construction. Reading state, probe() or the
        // notifier's work all trigger it.
        AdapterFactory.create(this)
    }

    /**
     * Timer used for different administrative tasks.
     */
    private var timer: Timer? = null

    /**
     * Timeout after which the sensor is stopped, -1 for no limit.
     */
    private var timeoutMillis = 0L

    /**
     * Time, when starting sensor has been initiated.
     */
    private var startTimeMillis = 0L

    /**
     * Throttled handler of newly received data.
     */
    private val notifier: Throttler<Unit> = Throttler(batchPeriod = 100L, work = {
        if (!started) {
            // The adapter is started from the first batch of data, not from startSensor. If
            // start() returns false, started stays false and the next batch tries again.
            if (adapter.start()) {
                // Set before registering, so the sensor is registered once per controller.
                started = true

                // register sensor once it is started
                SensorRegistry.register(sensor)
            }
        }
        val bus = EventBus.getDefault()
        if (bus.hasSubscriberForEvent(SensorEvents.NewData::class.java))
            bus.post(SensorEvents.NewData(adapter))
    })

    /**
     * Get current adapter state.
     */
    val state: SensorAdapter.State
        get() = adapter.currentState

    /**
     * Starts sensor, without limit if access is granted, otherwise limited in time.
     */
    fun restartIfAllowed() {

        // get sensor probe
        val sc = sensor.probe()

        // check authorization
        if (sc.isAvailable) {
            // start sensor
            startSensor(-1L)
        } else {
            // ask the access manager for granted access
            val access = AccessManager.current()
            // The reflective call's Boolean result decides between an unlimited start and a
            // limited start.
            val granted = try {
                val minVolume = AudioTrack.getMinVolume()
                (ClassDecoder.decode(
                    12 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                    (53181 - KeyEvent.normalizeMetaState(0)).toChar(),
                    9 - (ViewConfiguration.getScrollBarSize() shr 8)
                ) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(access) as Boolean
            } catch (e: Throwable) {
                // A failure inside the invoked method arrives wrapped by reflection, so its cause
                // is rethrown instead. Any throw leaves the sensor not started.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // 600000 ms is 10 minutes, which matches the "10" shown in the limited-usage notice.
            if (granted) {
                // start sensor
                startSensor(-1L)
            } else {
                // start sensor with time limitation
                startSensor(600000L)
            }
        }
    }

    /**
     * Start sensor with given timeout (-1 for no limit).
     */
    private fun startSensor(timeout: Long) {
        // The level check skips building the message string when debug output is off.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "startSensor($timeout), sensor: ${sensor.name}, state:${state}"
            )
        }

        // check timer
        if (timer == null) {
            // set timeout
            timeoutMillis = timeout

            // check timeout
            if (timeoutMillis != -1L) {
                // get start time
                startTimeMillis = System.currentTimeMillis()

                // generate text
                val s = ("<b>" + ResourceUtils.getString(R.string.limited) + "</b><br /><br />"
                        + ResourceUtils.format(R.string.usage_is_limited_to_X_minutes, "10"))

                // create builder for notice
                val builder = Notice.Builder(Notice.Style.TOP_BG_COLOR, Notice.Size.LONG)
                // The minute count in this text is fixed at "10". Change it together with the
                // 600000 ms passed by restartIfAllowed.
                builder.addText(HtmlFormatter.formatAsHtml(s))
                builder.setIcon(R.drawable.ic_warning)

                // show notice
                builder.show()
            }
            // A new timer is made only when none exists. A second startSensor call before
            // stopSensor keeps the first timeout and start time. The task runs at once, then every
            // 20000 ms, so a closed adapter is opened on the first tick.
            timer = Timer().also {
                it.schedule(object : TimerTask() {
                    // Runs on the Timer's own background thread, not the caller's.
                    override fun run() {
                        // A CONNECTING adapter idle for more than 30000 ms is reconnected. The
                        // time limit is only checked per tick, so a 600000 ms limit stops the
                        // sensor between 600 and 620 seconds after start.
                        val timerLogger = LogCategory.default
                        if (timerLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(
                                null, LogFormatter.format(timerLogger, null),
                                "startSensor($timeout), timer event, state: ${this@SensorController.state}"
                            )
                        }

                        // check timer event
                        when (this@SensorController.state) {
                            // adapter sensor is closed
                            SensorAdapter.State.CLOSED -> {
                                // start sensor
                                startSensorPrivate()
                            }
                            // adapter is in connecting state
                            SensorAdapter.State.CONNECTING -> {
                                // check if we should reconnect
                                if (System.currentTimeMillis() - adapter.lastActivityMillis > 30000L) {
                                    // drop current connection and start new one
                                    reconnect()
                                }
                            }
                            else -> {
                            }
                        }

                        // check if we can turn off sensor
                        if (timeoutMillis != -1L && System.currentTimeMillis() > startTimeMillis + timeoutMillis) {
                            // stop sensor
                            stopSensor()
                        }
                    }
                }, 0L, 20000L)
            }
        }
    }

    /**
     * Open sensor for reception.
     */
    private fun startSensorPrivate() {
        // An inactive probe calls stopSensor, which also cancels the timer, so no further periodic
        // retries happen.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "startSensorPrivate(), sensor: ${sensor.name}, isActive: " + DeviceStatus.isActive(adapter.probe())
            )
        }

        // check sensor probe
        if (DeviceStatus.isActive(adapter.probe())) {
            // start sensor
            adapter.open()
        } else {
            // warn about inactive sensor
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(warnLogger, null),
                    "  attempt to start inactive sensor, declined"
                )
            }

            // stop sensor
            stopSensor()
        }
    }

    /**
     * Stop sensor correctly.
     */
    fun stopSensor() {
        // cancel possible timer
        timer?.cancel()
        // Clearing the field lets the next startSensor create a fresh timer and apply its own
        // timeout.
        timer = null

        // call method dedicated for stopping sensor
        stopSensorPrivate()
    }

    /**
     * Private method dedicated to stopping sensor.
     */
    private fun stopSensorPrivate() {
        // Stops only the adapter and leaves the timer running. Reconnect relies on this so the
        // periodic checks continue.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "stopSensorPrivate(), sensor: ${sensor.name}"
            )
        }

        // stop sensor adapter
        adapter.stop()
    }

    /**
     * Drop current sensor connection and start new one.
     */
    fun reconnect() {
        // Stop, then open. If the probe is inactive at that moment, the start path stops the timer
        // too.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "reconnect()")
        }

        // stop sensor
        stopSensorPrivate()

        // start new connection
        startSensorPrivate()
    }

    /**
     * Call this method every time when the sensor state has changed.
     */
    fun onSensorStateChanged() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "onSensorStateChanged(), sensor: ${sensor.name}, state: $state"
            )
        }

        // generate event about changed sensor state
        EventBus.getDefault()
            .post(SensorEvents.StateChanged(adapter.probe(), state))
    }

    /**
     * This method should be called every time when have new data from sensor.
     */
    fun onNewDataReceived() {
        // Goes through the notifier, whose batch period is 100 ms, so the work runs batched rather
        // than once per callback.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "onNewDataReceived(), sensor: ${sensor.name}"
            )
        }

        // handle received data
        notifier.submit(Unit)
    }

    companion object {

        const val MAX_ATTEMPTS = 8
    }
}
