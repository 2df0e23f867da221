package o

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult

/**
 * Events posted when the user picks a device in a device chooser.
 */
object DeviceEvents {

    /** A Bluetooth LE device [result] was chosen for the sensor type [sensorTypeId]. */
    class Bt4DeviceSelected(val result: ScanResult, val sensorTypeId: Long) {
        /** The scanned device. */
        fun scanResult(): ScanResult = result

        /** ID of the chosen sensor type. */
        fun type(): Long = sensorTypeId

        override fun toString(): String = "Bt4DeviceSelected(result=$result, sensorTypeId=$sensorTypeId)"
    }

    /** A bonded classic Bluetooth [device] was chosen for the sensor type [sensorTypeId]. */
    class Bt3DeviceSelected(val device: BluetoothDevice, val sensorTypeId: Long) {
        /** The chosen device. */
        fun device(): BluetoothDevice = device

        /** ID of the chosen sensor type. */
        fun type(): Long = sensorTypeId

        override fun toString(): String = "Bt3DeviceSelected(device=$device, sensorTypeId=$sensorTypeId)"
    }
}
