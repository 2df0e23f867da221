package o

import app.Logger4
import app.SpeedValue
import app.SensorInfo
import app.SensorRegistry
import app.SensorValue
import com.dradenia.android.sensors.R
import java.math.BigDecimal

/** A value that an ANT+ sensor's handler reads from its device. */
typealias DataHandler<T> = SensorValue<T>

/**
 * Base of the handlers of ANT+ sensors: [connect] requests access to the sensor's device through
 * the ANT+ plugins ([requestAccess]); once access is granted the handler binds the device's data
 * to its values ([getDataHandlers]) and tells its [listener] of each new reading.
 *
 * @param type type of the handled sensor
 * @param config configuration of the handled sensor, whose id is the stored sensor's ID
 */
internal abstract class AntSensorHandler(val type: SensorType, val config: SensorConfig) {

    /** Told of the connection and of each new reading. */
    interface Listener {
        fun onConnected()
        fun onData()
        fun onClosed()
    }

    /** The settings of the handled sensor as stored in the [SensorRegistry]. */
    class Accessor(private val sensor: SensorInfo) {

        /** ANT device number of the sensor, blank when none is stored. */
        fun getDeviceId(): String = sensor.deviceId

        /** Wheel circumference (mm) of a speed sensor, 0 for other sensors. */
        fun getValue(): Int = sensor.circumference
    }

    var listener: Listener? = null

    // the access request in progress or the access granted, null when none
    @Volatile
    private var access: wG<*>? = null

    // battery status of the device's common data pages
    private val commonDataHandler = object : DataHandler<Float>(R.string.battery, -1f, isRequired = false) {
        override fun format(v: Float): CharSequence = "${DisplayFormatter.format(v.toDouble(), 2)} V"
    }

    /**
     * Request access to the sensor device.
     *
     * @return result of the access request
     */
    abstract fun requestAccess(): wG<*>

    /** Name of the plugin that the sensor needs. */
    abstract fun getDependencyName(): String

    /** Package of the plugin that the sensor needs. */
    abstract fun getDependencyPackageName(): String

    /** The values read from the device. */
    abstract fun getDataHandlers(): Array<DataHandler<*>?>

    /** Request access to the sensor's device. */
    fun connect() {
        access = requestAccess()
    }

    /** Cancel the access request or release the access granted. */
    fun disconnect() {
        access?.close()
        access = null
    }

    fun accessor(): Accessor =
        Accessor(SensorRegistry.findById(config.id) ?: SensorInfo().also { it.sensorType = type })

    fun getCommonDataHandler(): DataHandler<Float> = commonDataHandler

    /** Receiver of the device's states: a dead device closes the connection. */
    fun getDeviceStateReceiver(): wy.DeviceStateReceiver = wy.DeviceStateReceiver { state ->
        Logger4.d(TAG, "onDeviceStateChange($state), $type")
        if (state == ww.DEAD) {
            close()
        }
    }

    /**
     * Handle the answer to the access request.
     *
     * @return `true` if access was granted
     */
    fun handleAccessResult(device: wy?, result: wC, state: ww): Boolean {
        Logger4.d(TAG, "handleAccessResult($result, $state), $type")
        if (result == wC.SUCCESS && device != null) {
            listener?.onConnected()
            return true
        }
        if (result == wC.DEPENDENCY_NOT_INSTALLED) {
            Logger4.w(TAG, "handleAccessResult(), missing ${getDependencyName()} (${getDependencyPackageName()})")
        }
        close()
        return false
    }

    protected fun bindSpeedData(device: wq, speed: SpeedValue, distance: Allocate, wheelCircumference: BigDecimal) {
        device.subscribeCalculatedSpeedEvent(object : wq.CalculatedSpeedReceiver(wheelCircumference) {
            override fun onNewCalculatedSpeed(estTimestamp: Long, calculatedSpeed: BigDecimal) =
                onValue(speed, calculatedSpeed.toFloat())
        })
        device.subscribeCalculatedAccumulatedDistanceEvent(object : wq.CalculatedAccumulatedDistanceReceiver(wheelCircumference) {
            override fun onNewCalculatedAccumulatedDistance(estTimestamp: Long, calculatedAccumulatedDistance: BigDecimal) =
                onValue(distance, calculatedAccumulatedDistance.toFloat())
        })
    }

    protected fun bindSpeedCommonData(device: wq, battery: DataHandler<Float>) = bindBattery(device, battery)

    protected fun bindPowerData(device: wp, power: PowerDataHandler) {
        device.subscribeCalculatedPowerEvent { _, calculatedPower -> onValue(power, calculatedPower.toFloat()) }
    }

    protected fun bindFilter(device: wp, cadence: SystemFilter) {
        device.subscribeCalculatedCrankCadenceEvent { _, calculatedCadence -> onValue(cadence, calculatedCadence.toInt()) }
    }

    protected fun bindCommonData(device: wp, battery: DataHandler<Float>) = bindBattery(device, battery)

    private fun bindBattery(device: wy, battery: DataHandler<Float>) {
        device.subscribeBatteryStatusEvent { _, voltage -> onValue(battery, voltage.toFloat()) }
    }

    // a new reading of one of the values
    private fun <T> onValue(handler: DataHandler<T>, value: T) {
        handler.value(value)
        listener?.onData()
    }

    private fun close() {
        disconnect()
        listener?.onClosed()
    }

    override fun toString(): String = "AntSensorHandler($type, ${config.id})"

    private companion object {
        const val TAG = "AntSensorHandler"
    }
}
