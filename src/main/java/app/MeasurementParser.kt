/*
 * Decodes a characteristic that starts with a 16-bit flag word. The 16-bit value at byte 2 always
 * goes to the callback. When flag bit 5 is set, a trailing pair of 16-bit values is found by
 * skipping the optional fields, then passed to updateCrank along with the filter.
 */
package app

import android.bluetooth.BluetoothGattCharacteristic
import o.isBitSet

class MeasurementParser(private val callback: IntValueListener, private val filter: CrankCounter) : CharacteristicParser() {

    /**
     * Becomes true after the first packet with flag bit 5 set, and nothing in this class resets
     * it.
     */
    var hasData: Boolean = false
        private set

    fun parse(ch: BluetoothGattCharacteristic) {
        // flags
        val mFistFlag = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0)
        val flagDistance = mFistFlag isBitSet 0
        val flagEnergyReading = mFistFlag isBitSet 2
        val flagHrReading = mFistFlag isBitSet 4
        val flagCmdIdAndPageReading = mFistFlag isBitSet 5

        val mPage = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2)
        writeValue(mPage)

        // offset of the optional fields
        var iterator = 4

        // Offsets start at 4, after the flag word and the byte-2 value, and each set flag skips
        // its field's width. For example, flag bits 2, 4 and 5 give 4 -> 6 -> 12, so the pair is
        // read at 12 and 14.
        if (flagDistance)
            iterator += 1

        if (flagEnergyReading)
            iterator += 2

        // Both values under bit 4 are read only to step past them, and their results are
        // discarded.
        if (flagHrReading) {
            ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, iterator)
            iterator += 4

            ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, iterator)
            iterator += 2
        }

        if (flagCmdIdAndPageReading) {
            val exdId = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, iterator)
            iterator += 2

            val pageData = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, iterator)

            val sensor = filter
            updateCrank(sensor, exdId, pageData)
            hasData = true
        }
    }

    private fun writeValue(value: Int) {
        callback.onValue(value.toInt())
    }
}
