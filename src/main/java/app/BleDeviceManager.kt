package app

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * Connection to a Bluetooth LE device, told by its GATT callback what happens on the connection.
 */
interface BleDeviceManager {

    /** The open GATT connection, `null` while not connected. */
    fun currentGatt(): BluetoothGatt?

    /** Drops the connection state after a disconnect or a GATT error. */
    fun reset()

    /** The services of the device were discovered, so its characteristics can be used. */
    fun onServicesReady()

    /** The device of [name] and [address] is connected. */
    fun connected(name: String?, address: String)

    /** A characteristic was read or changed on the device. */
    fun handleCharacteristic(characteristic: BluetoothGattCharacteristic)
}
