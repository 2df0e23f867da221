package o

import android.bluetooth.BluetoothGattCharacteristic
import app.WheelCounter

/**
 * Reads a Cycling Speed and Cadence Measurement: the wheel revolutions give the speed (with the
 * wheel circumference in mm), the crank revolutions the cadence.
 */
class CadenceHandler(
    private val speedState: SpeedState,
    private val cadenceState: CadenceState,
    private val circumference: Int
) {

    private val wheelCounter = WheelCounter { speedState.record(it) }
    private var lastCrankRevolutions = -1
    private var lastCrankTime = 0

    fun onCharacteristic(characteristic: BluetoothGattCharacteristic) {
        // flags: bit 0 wheel data present (32-bit revolutions, 16-bit time), bit 1 crank data
        // present (16-bit revolutions, 16-bit time); times in 1/1024 s
        val flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) ?: return
        var offset = 1
        if (flags and 0x01 != 0) {
            val revolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset)
            val time = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset + 4)
            offset += 6
            if (revolutions != null && time != null) {
                wheelCounter.update(circumference, revolutions, time)
            }
        }
        if (flags and 0x02 != 0) {
            val revolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset) ?: return
            val time = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset + 2) ?: return
            val previousRevolutions = lastCrankRevolutions
            val previousTime = lastCrankTime
            lastCrankRevolutions = revolutions
            lastCrankTime = time
            // the first reading only sets the start
            if (previousRevolutions < 0) {
                return
            }
            val timeDiff = (time - previousTime + 65536) % 65536
            if (timeDiff == 0) {
                return
            }
            val revolutionsDiff = (revolutions - previousRevolutions + 65536) % 65536
            cadenceState.record((revolutionsDiff * 60 * 1024 / timeDiff))
        }
    }
}
