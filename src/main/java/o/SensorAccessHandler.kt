package o

import android.content.Context
import com.dradenia.android.sensors.R
import java.math.BigDecimal
import app.Logger4

/**
 * Abstract class for ANT+ sensor access handling.
 *
 * @param mdpConfig MDP configuration.
 * @param radioMode radio mode in which to work
 */
abstract class SensorAccessHandler(
        private val mdpConfig: MdpConfig,
        radioMode: RadioMode) : SensorConnection(radioMode) {

    /**
     * Object reference for access task in progress.
     */
    private var pendingTask: AccessTask<*>? = null

    /**
     * Advanced by each connect() and disconnect(), so a request result can tell if it is still current.
     */
    private var connectGeneration = 0

    /**
     * The task reference is stored only after requestAccess() returns inside the coroutine, so it
     * stays null while the request is being made.
     */
    override fun connect(context: Context) {
        // change state to connecting
        changeState(SensorConnection.State.CONNECTING)

        // request access in a coroutine
        val generation = synchronized(this) { ++connectGeneration }
        CoroutineLauncher.launch {
            val task = requestAccess()
            synchronized(this@SensorAccessHandler) {
                if (generation == connectGeneration) pendingTask = task else task.close()
            }
        }
    }

    override fun disconnect() {
        // The base class disconnects first, then the pending task is closed. Clearing it to null
        // means a repeated disconnect() closes nothing twice.
        super.disconnect()

        // close pending task
        synchronized(this) {
            connectGeneration++
            pendingTask?.let {
                it.close()
                pendingTask = null
            }
        }
    }

    /**
     * Requests access to the device.
     */
    abstract fun requestAccess(): AccessTask<*>

    /**
     * Identifier of the dependency offered for install when it is missing.
     */
    abstract fun dependencyId(): String

    /**
     * Title of the dependency offered for install when it is missing.
     */
    abstract fun dependencyTitle(): String

    /**
     * Handles the result of the access request made by [requestAccess].
     *
     * @param accessResult device to which access was granted, if any
     * @param antError state of request
     * @param antDeviceState state of the device
     * @return `true` if access was granted
     */
    open fun isAccessResultValid(accessResult: AntPluginDevice?, antError: AccessRequestResult, antDeviceState: DeviceState): Boolean {

        // log incoming
        LogCategory.default.let { log ->
            if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
                // The level check runs first, so the message string is built only when debug
                // logging is enabled.
                Logger4.d(null, LogFormatter.format(log, null), "isAccessResultValid($accessResult, $antError, $antDeviceState)")
            }
        }

        // investigate
        when (antError) {
            // request has succeeded
            AccessRequestResult.SUCCESS -> {
                // On SUCCESS a device must be present. A null accessResult here throws.
                onConnected(accessResult!!.deviceName(), accessResult.deviceNumber().toString())
                return true
            }

            // not available module
            AccessRequestResult.DEPENDENCY_NOT_INSTALLED -> {
                DependencyInstaller.offerInstall(dependencyId(), dependencyTitle())
                // Every branch except SUCCESS falls through to return false.
                disconnect()
            }
            AccessRequestResult.ADAPTER_NOT_DETECTED -> {
                UiNotifier.showToast(R.string.sen_ant_adapter_not_detected)
                // This branch disables the sensor by its key and does not call disconnect().
                SensorRegistry.disable(sensorKey())
            }
            // This stays in CONNECTING without disconnecting, so the connection is not torn down.
            AccessRequestResult.CHANNEL_NOT_AVAILABLE -> changeState(SensorConnection.State.CONNECTING)

            AccessRequestResult.OTHER_FAILURE -> {
                // create AlertBuilder
                val builder = AlertBuilder(11216,
                        ResourceUtils.getString(R.string.ant_manager))
                builder.setHeadline(ResourceUtils.getString(R.string.problem_whoops))

                // check if we need to ask user for unplugging / re-plugging ANT+ device
                if (StringCompare.areEqual(antDeviceState.name, DeviceState.DEAD.name)) {
                    builder.setMessage(ResourceUtils.getString(R.string.restart_your_device))
                } else {
                    builder.setMessage(ResourceUtils.getString(R.string.access_to_sensor_failed))

                    // add download option
                    builder.setStyle(AlertBuilder.Style.SIMPLE)
                    builder.setActionIcon(R.drawable.ic_store)
                    // Searches the Play Store via a market: URI, which needs a store app to handle
                    // it.
                    builder.setAction {
                        IntentUtils.openUrl(ActivityTracker.getMainActivity(), "market://search?q=ANT%2B")
                    }
                }

                // The dialog is shown before disconnect(), so it does not depend on the connection
                // still existing.
                UiNotifier.showDialog(builder)

                // inform manager
                disconnect()
            }
            // user wants to cancel search
            AccessRequestResult.USER_CANCELLED -> {
                UiNotifier.showToast(
                        R.string.process_aborted, UiNotifier.Duration.LONG)
                disconnect()
            }
            // search was timeouted, stop search
            AccessRequestResult.SEARCH_TIMEOUT -> disconnect()

            else -> {
                // show error message
                UiNotifier.showToastText(
                        ResourceUtils.getString(R.string.process_aborted) + ": " + antError,
                        UiNotifier.Duration.LONG)

                // inform manager
                disconnect()

            }
        }

        // return false as result was not obtained
        return false
    }

    /**
     * Creates receiver of device state changes, which disconnects when the device is dead.
     */
    fun deviceStateReceiver(): AntPluginDevice.DeviceStateReceiver {
        // Only DEAD triggers disconnect(). Every other state is logged and ignored.
        return AntPluginDevice.DeviceStateReceiver { deviceState ->
            // log incoming
            LogCategory.default.let { log ->
                if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(log, null), "onDeviceStateChange($deviceState)")
                }
            }

            when (deviceState) {
                DeviceState.DEAD -> disconnect()
                else -> {
                }
            }
        }
    }

    /**
     * Subscribes to battery status of the device and forwards it in percents.
     *
     * @param device device to subscribe to
     */
    protected fun observeBatteryStatus(device: BatteryStatusDevice, filter: BatteryLevelListener) {
        // The value reaches the listener before notifyDataChanged(), so anything reacting to the
        // notification sees the new level.
        device.subscribeBatteryStatus { _, _, _, batteryStatus ->
            filter.onValue(Integer.valueOf(getBatteryPercent(batteryStatus)))
            notifyDataChanged()
        }
    }

    /**
     * Subscribes to battery status of the device and forwards it in percents.
     *
     * @param device device to subscribe to
     */
    protected fun observeCommonBatteryStatus(device: CommonDataDevice, filter: BatteryLevelListener) {
        device.subscribeBatteryStatus { _, _, _, _, batteryStatus, _, _, _ ->
            filter.onValue(Integer.valueOf(getBatteryPercent(batteryStatus)))
            notifyDataChanged()
        }
    }

    /**
     * Subscribes to calculated cadence of the device.
     *
     * @param device device to subscribe to
     */
    protected fun observeCadence(device: CadenceDevice, filter: IntValueListener) {
        // toInt() drops any fractional part instead of rounding it.
        device.subscribeCadence { eventFlags, fractionPart, unCalculatedCalCad ->
            filter.onValue(Integer.valueOf(unCalculatedCalCad.toInt()))
            notifyDataChanged()
        }
    }

    /**
     * Subscribes to heart rate data of the device.
     *
     * @param device device to subscribe to
     */
    protected fun observeHeartRate(device: HeartRateDevice, filter: IntValueListener) {
        device.subscribeHeartRate { eventCount, previousHeartBeatTime, heartRate, heartBeatCount ->
            filter.onValue(Integer.valueOf(heartRate))
            notifyDataChanged()
        }
    }

    /**
     * Subscribes to count data of the device.
     *
     * @param device device to subscribe to
     */
    protected fun observeCount(device: CounterDevice, contract: CountListener) {
        device.subscribeCount { eventCount, heartBeatTime, heartBeatCount, operatingTime, prevTorque, timerTicks ->
            contract.onValue(Integer.valueOf(heartBeatCount))
            notifyDataChanged()
        }
    }

    /**
     * Subscribes to beat data of the device.
     *
     * @param device device to subscribe to
     */
    protected fun observeBeatData(device: HeartRateDevice, loader: BeatCountListener) {
        device.subscribeBeatData { _, _, _, count, _ ->
            loader.onValue(Integer.valueOf(count))
            notifyDataChanged()
        }
    }

    /**
     * Subscribes to calculated speed and distance of the device.
     *
     * @param device device to subscribe to
     */
    protected fun observeSpeedAndDistance(device: SpeedDistanceDevice, name: SpeedListener, allocate: DistanceListener, wheelDiameter: BigDecimal) {
        // Speed and distance share the same wheel diameter. Each callback notifies on its own.
        device.subscribeSpeed(DecimalCallback(wheelDiameter, name, this))
        device.subscribeDistance(DistanceCallback(wheelDiameter, allocate, this))
    }

    /**
     * Method for converting ANT+ battery status to percents.
     *
     * @param batStatus values retrieved from device
     * @return battery in percents (0 - 100), -1 if unrecognized
     */
    fun getBatteryPercent(batStatus: BatteryStatus): Int {
        // This when is exhaustive without an else, so a new BatteryStatus value fails compilation
        // here. For example, GOOD is reported as 75, and UNRECOGNIZED is -1 so it stays apart from
        // the 0–100 range.
        return when (batStatus) {
            BatteryStatus.NEW -> 100
            BatteryStatus.GOOD -> 75
            BatteryStatus.OK -> 50
            BatteryStatus.LOW -> 15
            BatteryStatus.CRITICAL -> 5
            BatteryStatus.UNRECOGNIZED -> -1
            // INVALID maps to 1, not -1, so it is not counted as unrecognized.
            BatteryStatus.INVALID -> 1
        }
    }

    companion object {

        /**
         * Notifies that new data arrived.
         */
        fun dispatchDataChanged(handler: SensorAccessHandler) {
            // Gives the speed and distance callbacks a way to trigger notifyDataChanged().
            handler.notifyDataChanged()
        }

        /**
         * Sets the access task in progress.
         */
        fun setPendingTask(handler: SensorAccessHandler, pendingTask: AccessTask<*>?) {
            // Passing null clears the stored task, so disconnect() will then have nothing to
            // close.
            handler.pendingTask = pendingTask
        }
    }
}
