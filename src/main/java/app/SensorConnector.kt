package app

import android.os.Handler
import android.os.Looper
import android.bluetooth.BluetoothDevice
import android.hardware.usb.UsbDeviceConnection
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.dradenia.locus.hardware.external.BtConnManagerLe
import internal.ManagerContext
import internal.ManagerListener
import o.AntBikePowerHandler
import o.AntBikeSpeedHandler
import o.AntSensorHandler
import o.AppContext
import o.ConnectionType
import o.SensorConfig
import o.SensorEvent
import o.SensorItem
import o.SensorType
import org.greenrobot.eventbus.EventBus

/**
 * Connection of one sensor of the [SensorRegistry] to its device. [activate] connects by the
 * sensor's connection type: classic Bluetooth through [DefaultBt3Sensor] (the device at the
 * sensor's address sends its readings), Bluetooth LE through [BtConnManagerLe], USB serial through
 * [UsbSensorAdapter] (the attached device named by the sensor's address sends its readings), an ANT+
 * bicycle speed or power sensor through its [AntSensorHandler] ([AntBikeSpeedHandler],
 * [AntBikePowerHandler]: the ANT+ plugins grant access to the device, which sends its readings);
 * other ANT+ and network sensors have no connection in this build and stay closed. Each state change is posted
 * as [SensorEvents.OnSensorStateChanged], each reading as [SensorEvents.OnSensorDataReceived]; both
 * are told to the sensor's panel of the sensors manager as [SensorEvent.Changed].
 */
class SensorConnector(private val sensor: SensorInfo) {

    @Volatile
    var state = SensorHandler.State.CLOSED
        private set

    /** Status of the sensor's device besides its values. */
    val status = SensorStatus()

    // connection of a classic Bluetooth sensor, null when none is open
    private var bt3: DefaultBt3Sensor? = null

    // connection of a Bluetooth LE sensor, null when none is open
    private var le: BtConnManagerLe? = null

    // connection of a USB serial sensor, null when none is open
    private var usb: UsbSensorAdapter? = null

    // connection of an ANT+ sensor, null when none is open
    private var ant: AntSensorHandler? = null

    // the values read from a USB sensor, as a classic Bluetooth sensor keeps them
    private val usbPrimary = PrimaryValueProperty()
    private val usbSecondary = SecondaryValueProperty(false)
    private val usbDecimal = DecimalValueProperty(false)
    private val usbAuxiliary = AuxiliaryValueProperty(false)

    fun sensor(): SensorInfo = sensor

    fun state(): SensorHandler.State = state

    /** The connection's handler as the sensors manager's panel reads it: this connector. */
    val adapter: SensorConnector
        get() = this

    /** The connected sensor. */
    val sensorInfo: SensorInfo
        get() = sensor

    /** The shown values read so far. */
    val records: List<SensorProperty<*>>
        get() = values().filter { it.visible }

    /** True when a shown value was read. */
    fun hasValidData(): Boolean = records.isNotEmpty()

    /**
     * The values read from the device so far (empty before the first reading).
     */
    fun values(): List<SensorProperty<*>> =
        (bt3?.getProperties()?.toList() ?: usb?.let { listOf(usbPrimary, usbSecondary, usbDecimal, usbAuxiliary) }
            ?: ant?.let { antValues(it) } ?: emptyList()).filter { it.value != null }

    // the valid values of an ANT+ sensor's handler, as read now
    private fun antValues(handler: AntSensorHandler): List<SensorProperty<*>> =
        handler.getDataHandlers().filterNotNull().filter { it.isValid() }.mapNotNull { data ->
            data.value()?.let { SensorProperty<Any>(data.javaClass.simpleName, data.isRequired).apply { record(it) } }
        }

    /**
     * Open the connection to the sensor's device, unless one is open.
     */
    fun activate() {
        if (state != SensorHandler.State.CLOSED) {
            return
        }
        Logger4.d(TAG, "activate(), sensor: $sensor")
        changeState(SensorHandler.State.CONNECTING)
        try {
            when (sensor.sensorType.connectionType) {
                ConnectionType.BLUETOOTH_3 -> {
                    val device = DefaultBt3Sensor(SensorContext(sensor.id))
                    device.sensorContext.addListener { onData() }
                    device.callbacks().onConnectFailure = { onClosed() }
                    device.callbacks().onConnectionLost = { onClosed() }
                    bt3 = device
                    device.enable(sensor.deviceId)
                }
                ConnectionType.BLUETOOTH_4 -> {
                    val manager = BtConnManagerLe(LeContext(), Handler(Looper.getMainLooper()), LeListener())
                    le = manager
                    manager.selectDevice(AppContext.get())
                }
                ConnectionType.USB -> {
                    val host = UsbHost()
                    val adapter = object : UsbSensorAdapter(host) {
                        override fun createThread(usbConnection: UsbDeviceConnection, driver: UsbSerialDriver,
                                                  port: UsbSerialPort) = UsbThread(this, port) {
                            host.record(it)
                            notifyContentChanged()
                        }

                        override fun createPushers(): Array<Pusher<*>> = arrayOf()
                    }
                    host.adapter = adapter
                    usb = adapter
                    adapter.open(AppContext.get())
                }
                ConnectionType.ANT -> {
                    val handler = when (sensor.sensorType) {
                        SensorType.ANT_BICYCLE_SPD -> AntBikeSpeedHandler(SensorConfig(sensor.id))
                        SensorType.ANT_BICYCLE_POWER -> AntBikePowerHandler(SensorConfig(sensor.id))
                        else -> null
                    }
                    if (handler == null) {
                        Logger4.w(TAG, "activate(), no connection for ${sensor.sensorType}")
                        changeState(SensorHandler.State.CLOSED)
                    } else {
                        handler.listener = AntListener()
                        ant = handler
                        handler.connect()
                    }
                }
                else -> {
                    Logger4.w(TAG, "activate(), no connection for ${sensor.sensorType.connectionType}")
                    changeState(SensorHandler.State.CLOSED)
                }
            }
        } catch (e: Throwable) {
            Logger4.e(e, TAG, "activate(), sensor: $sensor")
            stop()
        }
    }

    /**
     * Close the connection.
     */
    fun stop() {
        bt3?.disable()
        bt3 = null
        try {
            le?.disconnect()
        } catch (e: Throwable) {
            Logger4.e(e, TAG, "stop(), sensor: $sensor")
        }
        le = null
        usb?.let {
            usb = null
            it.close()
        }
        ant?.let {
            ant = null
            it.disconnect()
        }
        changeState(SensorHandler.State.CLOSED)
    }

    /**
     * Close the connection and open it again.
     */
    fun reset() {
        stop()
        activate()
    }

    private fun onClosed() {
        bt3 = null
        changeState(SensorHandler.State.CLOSED)
    }

    private fun onData() {
        changeState(SensorHandler.State.TRACKING_DATA)
        EventBus.getDefault().post(SensorEvents.OnSensorDataReceived(this))
        notifyPanel()
    }

    private fun changeState(newState: SensorHandler.State) {
        if (state == newState) {
            return
        }
        state = newState
        EventBus.getDefault().post(SensorEvents.OnSensorStateChanged(sensor, newState))
        notifyPanel()
    }

    // the sensors manager lists the sensor by its type and address
    private fun notifyPanel() {
        val item = SensorItem().apply {
            type = sensor.sensorType
            address = sensor.deviceId
        }
        EventBus.getDefault().post(SensorEvent.Changed(SensorEvent.Changed.Info(SensorEvent.Changed.Source(item))))
    }

    override fun toString(): String = "SensorConnector(${sensor.displayName()}, $state)"

    // the LE connection goes to the sensor's address
    private inner class LeContext : ManagerContext {
        override fun getLastDeviceAddress(): String = sensor.deviceId

        override fun setLastDeviceAddress(address: String?) {}
    }

    // host of the USB adapter: its states and readings; a reading is recorded as a classic
    // Bluetooth sensor records it
    private inner class UsbHost : SensorHost {
        lateinit var adapter: UsbSensorAdapter

        override val sensor: SensorInfo
            get() = this@SensorConnector.sensor

        override fun onStateChanged() {
            when (adapter.state) {
                SensorHandler.State.CLOSED -> {
                    usb = null
                    changeState(SensorHandler.State.CLOSED)
                }
                SensorHandler.State.CONNECTING -> changeState(SensorHandler.State.CONNECTING)
                // the adapter tracks data once its device is connected; the sensor waits for
                // the first reading
                SensorHandler.State.LISTEN, SensorHandler.State.TRACKING_DATA ->
                    changeState(SensorHandler.State.LISTEN)
            }
        }

        override fun onContentChanged() = onData()

        fun record(data: SensorData) {
            val reading = data.reading ?: return
            if (reading.getFirst() != 0) usbPrimary.record(reading.getFirst())
            if (reading.getSecond() > 0) usbSecondary.record(reading.getSecond())
            if (reading.getThird() > 0f) usbDecimal.record(reading.getThird())
            if (reading.getFourth() > 0) usbAuxiliary.record(reading.getFourth())
        }
    }

    // the ANT+ handler's states and readings
    private inner class AntListener : AntSensorHandler.Listener {
        override fun onConnected() = changeState(SensorHandler.State.LISTEN)

        override fun onData() = this@SensorConnector.onData()

        override fun onClosed() {
            ant = null
            changeState(SensorHandler.State.CLOSED)
        }
    }

    private inner class LeListener : ManagerListener {
        override fun onConnected(device: BluetoothDevice?) = changeState(SensorHandler.State.LISTEN)

        override fun onDisconnected() = onClosed()

        override fun onDeviceName(name: String?) {}

        override fun onData(data: ByteArray?) = onData()

        override fun onSelectionCancelled() = onClosed()
    }

    private companion object {
        const val TAG = "SensorConnector"
    }
}

/**
 * Status of a sensor's device: [level] of its battery in percent (no value until the device
 * reports one).
 */
class SensorStatus {
    val level = SensorProperty<Int>("battery", false)
}
