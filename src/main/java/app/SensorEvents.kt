/*
 * Event payload classes grouped under one object, covering a sensor picked over Bluetooth, BLE
 * scan, USB or network, a sensor added, removed or edited, a state change and data arrival; as
 * data classes they compare by value.
 */
package app

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.hardware.usb.UsbDevice

/** Events related to sensors. **/

object SensorEvents {

    /**
     * Carries no data, so every instance differs from every other instance.
     */
    class Marker

    data class OnBt3SensorPicked(val device: BluetoothDevice, val sensorTypeId: Long)

    data class OnBt4SensorPicked(val scanResult: ScanResult, val sensorTypeId: Long)

    data class OnUsbSensorPicked(val device: UsbDevice, val sensorTypeId: Long)

    data class OnNetSensorPicked(val deviceId: String, val sensorTypeId: Long)

    data class OnSensorAdded(val sensorInfo: SensorInfo)

    data class OnSensorRemoved(val sensorInfo: SensorInfo)

    data class OnSensorMetaEdited(private val sensorInfo: SensorInfo)

    /**
     * Pairs the sensor with a SensorHandler.State value: CLOSED, CONNECTING, LISTEN or
     * TRACKING_DATA.
     */
    data class OnSensorStateChanged(val sensorInfo: SensorInfo, val state: SensorHandler.State)

    data class OnSensorDataReceived(val sensor: SensorConnector)
}
