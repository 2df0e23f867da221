package o

import android.bluetooth.BluetoothGattCharacteristic

/**
 * Reads a Cycling Power Measurement into the power state. Once a measurement holds crank
 * revolution data the power sensor measures the cadence itself, so [isCadenceEnabled] turns true.
 */
class MeasurementSet(private val powerState: PowerState, private val speedState: SpeedState) {

    @Volatile
    var isCadenceEnabled = false
        private set

    fun onCharacteristic(characteristic: BluetoothGattCharacteristic) {
        // flags (16 bits), then the instantaneous power (signed 16 bits, W)
        val flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0) ?: return
        val power = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 2) ?: return
        powerState.record(power)
        // bit 5: crank revolution data present
        if (flags and 0x20 != 0) {
            isCadenceEnabled = true
        }
    }
}
