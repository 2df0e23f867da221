package app

import o.AppContext

import android.content.Context
import com.dradenia.android.sensors.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.ToastHelper

/** Base class for sensor handlers. **/

abstract class SensorHandler(host: SensorHost) {
    private var pushers: Array<Pusher<*>> = arrayOf()
    /**
     * Get current data filter.
     *
     * @return
     * current data filter
     */
    open val filter: Filter = Filter()

    /**
     * Host of current sensor handler.
     */
    val host: SensorHost

    /**
     * Sensor handled by current host.
     */
    val sensor: SensorInfo
        get() = host.sensor

    /**
     * State of current sensor handler.
     */
    var state: State = State.CLOSED
        private set

    /**
     * The time of the last state change
     */
    var lastChangeTime: Long = 0
        private set

    /**
     * Check if sensor handler is in busy state.
     *
     * @return `true` if busy
     */
    open val isBusy: Boolean
        get() = false

    init {
        // store host reference
        this.host = host
    }

    /**
     * Method for changing current state. If new state is different from current it
     * will be changed and event will be fired.
     *
     * @param newState new state to be set
     */
    fun changeState(newState: State) {
        val logger = LogCategory.default
        // The message is built only when debug output is enabled.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "sensorState: $newState, current: $state")
        }

        // check if we are changing state
        if (newState === state) {
            return
        }

        // store new value
        state = newState
        lastChangeTime = System.currentTimeMillis()

        // start pushers again when closed or connecting
        if (state == State.CLOSED || state == State.CONNECTING) {
            // This runs before the host is notified, so its callback sees the pushers already
            // restarted.
            startPushers()
        }
        host.onStateChanged()
    }

    /**
     * Method for opening sensor connection.
     *
     * @param context target context
     */
    fun open(context: Context = AppContext.get()) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                "open($context), state: $state, sensor: ${host.sensor.displayName()} : ${host.sensor.deviceId}")
        }

        // check current state, we can open connection only in closed state
        val currentState = this.state
        // Calls in any other state are ignored. doOpen() must change the state itself, otherwise a
        // second open() runs it again.
        if (currentState != State.CLOSED) {
            return
        }
        doOpen(context)
    }

    /**
     * Main open() method for opening sensor connection.
     *
     * @param context target context
     */
    abstract fun doOpen(context: Context)

    /**
     * Method for closing sensor connection.
     */
    open fun close() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                "close(), sensor: " + host.sensor + ", currentState: " + state + ", handler: " + this)
        }
        // Closing an already closed handler changes nothing and fires no event.
        changeState(State.CLOSED)
    }
    /**
     * Method for handling connected event from sensor.
     *
     * @param sensorName    connected sensorInfo name
     * @param sensorAddress sensorInfo address
     */
    fun onDeviceConnected(sensorName: String?, sensorAddress: String) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                "onDeviceConnected($sensorName, $sensorAddress), current name: " + sensor.displayName())
        }

        // update sensor address
        sensor.deviceId = sensorAddress

        // update name if available
        if (sensorName != null && !sensorName.isBlank()) {
            sensor.originalName = sensorName
        }

        // switch to tracking state
        changeState(State.TRACKING_DATA)
        pushers = createPushers()

        // notify user about connected
        ToastHelper.show(Strings.getString(R.string.connected_to) + " " + sensor.displayName())
    }

    /**
     * Create pushers for current sensor.
     */
    abstract fun createPushers(): Array<Pusher<*>>

    /**
     * Notify host that content of this handler has changed.
     */
    protected fun notifyContentChanged() {
        host.onContentChanged()
    }

    /**
     * Check if this sensor handler is in ready state.
     *
     * @return `true` if sensor is ready
     */
    fun isReady(): Boolean {
        return if (state != State.TRACKING_DATA) {
            false
        } else arePushersDone()
    }

    /**
     * Check if all active pushers are done.
     */
    protected open fun arePushersDone(): Boolean {
        // Inactive pushers are ignored. With none active, or an empty array, all() is true, so the
        // handler is ready as soon as it tracks data.
        return pushers
            .asSequence()
            .filter { it.isActive() }
            .all {
                it.isDone()
            }
    }

    fun donePushers(): Array<Pusher<*>> {
        // Unlike arePushersDone(), this also includes inactive pushers that report done.
        return pushers.filter { it.isDone() }.toTypedArray()
    }

    /**
     * Start all pushers of current sensor handler.
     */
    open fun startPushers() {
        pushers.forEach { it.start() }
    }

    /**
     * Read one message of the device; a handler that reads none gives data without a reading.
     */
    open suspend fun readBytes(text: ByteArray): SensorData = SensorData.create(-1)

    open suspend fun writeBytes(bytes: ByteArray): ErrorResult {
        return ErrorResult.create(31999, message = "Write not (yet) supported.")
    }

    /**
     * Current connection state.
     */
    enum class State {

        /**
         * State which means that sensor handler is ready to be opened.
         */
        CLOSED,
        /**
         * State which says that device is currently connecting.
         */
        CONNECTING,
        /**
         * Pushers are not restarted on entering this state, and isReady() stays false.
         */
        LISTEN,
        /**
         * State which tells that sensor handler is currently receiving and tracking data
         * from sensor.
         */
        TRACKING_DATA
    }
}
