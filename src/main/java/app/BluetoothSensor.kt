package app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

/**
 * Sensor reached over Bluetooth: [enable] connects to the device of an address, the values read
 * are its [getProperties].
 */
abstract class BluetoothSensor(val sensorContext: SensorContext) : ConnectionListener {

    /**
     * Outcome of a connect attempt.
     */
    interface ConnectCallback {
        fun onFailure()
    }

    /**
     * Callbacks of this sensor.
     */
    class Callbacks {
        @Volatile
        var onConnectFailure: () -> Unit = {}

        @Volatile
        var onConnectionLost: () -> Unit = {}

        fun connectCallback(): ConnectCallback = object : ConnectCallback {
            override fun onFailure() = onConnectFailure()
        }
    }

    /**
     * The device's Bluetooth adapter.
     */
    object Registry {
        @Suppress("DEPRECATION")
        fun adapter(): BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    private val callbacks = Callbacks()

    private val lock = Any()

    private val auxiliaryValue = AuxiliaryValueProperty(false)

    fun callbacks(): Callbacks = callbacks

    fun connectionLock(): Any = lock

    open fun isBusy(): Boolean = false

    /**
     * Connect to the device with [address].
     */
    fun enable(address: String) {
        connectToDevice(Registry.adapter().getRemoteDevice(address))
    }

    /**
     * Close the connection.
     */
    fun disable() {
        disablePrivate()
    }

    protected abstract fun connectToDevice(device: BluetoothDevice)

    protected abstract fun disablePrivate()

    /**
     * Remember the device connected to.
     */
    fun persist(name: String?, address: String) {
        sensorContext.persist(name, address)
    }

    abstract fun getProperties(): Array<SensorProperty<*>>

    fun auxiliaryValueProperty(): SensorProperty<Int> = auxiliaryValue

    /**
     * Tell the listeners that new values were recorded.
     */
    fun notifyPropertiesChanged() {
        sensorContext.onPropertiesChanged(this)
    }

    abstract suspend fun writeData(data: ByteArray): DefaultCompositeHolder

    override fun onConnectionLost() {
        callbacks.onConnectionLost()
    }
}
