/*
 * Decodes a characteristic with a flag byte at offset 0 followed by optional wheel and crank
 * sections. Bit 0 adds a 32-bit and a 16-bit wheel value, and bit 1 adds two 16-bit crank values.
 * The wheel values go to the WheelCounter through updateWheel, and the crank values go to the
 * CrankCounter through updateCrank.
 */
package app

import android.bluetooth.BluetoothGattCharacteristic
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.isBitSet

class WheelCrankParser(private val filter: CrankCounter, private val callback: WheelCounter, private val mode: Int) : CharacteristicParser() {

    fun parse(ch: BluetoothGattCharacteristic) {
        // parse flags
        val data = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)

        val wheelReading = data isBitSet 0
        val crankReading = data isBitSet 1
        val logger = LogCategory.default

        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "read($ch), wheelData: $wheelReading, crankData: $crankReading"
            )
        }

        // Fields are packed right after the flag byte. With both bits set, the wheel section is
        // read at 1 and 5 and the crank section at 7 and 9. With only bit 1 set, the crank section
        // is read at 1 and 3.
        var index = 1
        if (wheelReading) {
            // parse wheel data ==
            val whlCircumference = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, index)
            index += 4

            val whlEventTime = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index)
            index += 2

            // set into callback, only with known circumference
            if (mode != 0) {
                updateWheel(callback, mode, whlCircumference, whlEventTime)
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "read($ch), circumference value"
                    )
                }
            }
        }

        if (crankReading) {
            // parse crank data ==
            val crnkEventTime = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index)
            index += 2

            // The last crank read does not advance the index because nothing follows it.
            val crnkEventCount = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index)

            // set into callback
            updateCrank(filter, crnkEventTime, crnkEventCount)
        }
    }
}
