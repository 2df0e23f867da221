/*
 * Reads one unsigned value at byte 1, as 8-bit, or as 16-bit when bit 0 of byte 0 is set, and
 * passes it to the listener.
 */
package app

import android.bluetooth.BluetoothGattCharacteristic
import o.isBitSet

class ValueParser(private val contract: IntValueListener) : CharacteristicParser() {

    fun handle(ch: BluetoothGattCharacteristic) {
        // value format depends on bit 0
        var type = BluetoothGattCharacteristic.FORMAT_UINT8
        if (ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) isBitSet 0) {
            type = BluetoothGattCharacteristic.FORMAT_UINT16
        }

        // parse value
        val cadence = ch.getIntValue(type, 1)
        contract.onValue(cadence)
    }
}
