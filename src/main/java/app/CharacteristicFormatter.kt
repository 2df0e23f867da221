package app

import android.bluetooth.BluetoothGattCharacteristic

/**
 * Text of a GATT characteristic for logs.
 */
object CharacteristicFormatter {

    /**
     * The characteristic's UUID and its value as upper-case hex bytes, so {0x01, 0xAB} gives
     * "01 AB"; an empty value gives only the UUID.
     */
    fun describe(characteristic: BluetoothGattCharacteristic?): String {
        if (characteristic == null) return "null"
        @Suppress("DEPRECATION")
        val data = characteristic.value
        if (data == null || data.isEmpty()) return characteristic.uuid.toString()
        return characteristic.uuid.toString() + ", " + data.joinToString(" ") { String.format("%02X", it) }
    }
}
