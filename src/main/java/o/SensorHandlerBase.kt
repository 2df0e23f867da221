package o

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import app.BleDeviceManager
import app.BluetoothSensor
import app.DefaultCompositeHolder
import app.GattQueueCallback
import app.SensorContext
import app.SensorInfo
import app.SensorProperty
import app.SensorRegistry
import java.util.UUID

/**
 * Bluetooth LE sensor: connects to the device over GATT, turns on the notifications of its
 * [measurementTypes] and hands each notified characteristic to [handleCharacteristic]; its values
 * are its [supportedStates].
 */
abstract class SensorHandlerBase(context: SensorContext) : BluetoothSensor(context) {

    @Volatile
    private var gatt: BluetoothGatt? = null

    private val manager = object : BleDeviceManager {
        override fun currentGatt(): BluetoothGatt? = gatt

        override fun reset() {
            gatt?.close()
            gatt = null
            onConnectionLost()
        }

        override fun onServicesReady() {
            enableNotifications()
        }

        override fun connected(name: String?, address: String) {
            persist(name, address)
        }

        override fun handleCharacteristic(characteristic: BluetoothGattCharacteristic) {
            if (this@SensorHandlerBase.handleCharacteristic(characteristic)) {
                notifyPropertiesChanged()
            }
        }
    }

    private val callback = GattQueueCallback(manager)

    /** Measurements whose notifications are turned on. */
    abstract fun measurementTypes(): Array<MeasurementType>

    /** Reads a notified characteristic; true when it was one of this sensor's. */
    abstract fun handleCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean

    /** Values this sensor gives. */
    abstract fun supportedStates(): Array<SensorProperty<*>>

    /** Saved settings of this sensor. */
    protected fun settings(): SensorInfo =
        SensorRegistry.findById(sensorContext.sensorId) ?: SensorInfo()

    override fun getProperties(): Array<SensorProperty<*>> = supportedStates()

    override fun connectToDevice(device: BluetoothDevice) {
        disablePrivate()
        gatt = device.connectGatt(AppContext.get(), false, callback)
    }

    override fun disablePrivate() {
        gatt?.let {
            it.disconnect()
            it.close()
        }
        gatt = null
    }

    /** Nothing is written to these sensors. */
    override suspend fun writeData(data: ByteArray): DefaultCompositeHolder = DefaultCompositeHolder.create(-1)

    private fun enableNotifications() {
        for (type in measurementTypes()) {
            callback.enqueue(object : GattQueueCallback.Task {
                override fun execute(gatt: BluetoothGatt): Boolean {
                    val characteristic = gatt.services.firstNotNullOfOrNull { it.getCharacteristic(type.uuid()) }
                        ?: return true
                    gatt.setCharacteristicNotification(characteristic, true)
                    val descriptor = characteristic.getDescriptor(CLIENT_CONFIG) ?: return true
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    // waits for onDescriptorWrite when the write started
                    return !gatt.writeDescriptor(descriptor)
                }
            })
        }
    }

    private companion object {
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
