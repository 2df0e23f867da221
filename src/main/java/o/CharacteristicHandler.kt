/*
 * Decodes a Bluetooth characteristic value and passes one payload field to one of four listeners,
 * chosen by a short type code at the start.
 */
package o

import android.bluetooth.BluetoothGattCharacteristic
import app.Logger4

/**
 * Parses a characteristic's value and passes it to the listener matching its data type.
 */
class CharacteristicHandler(
    private val filter: PlatformFilter,
    private val stackFilter: StackFilter,
    private val loader: Loader,
    private val classLoader: CallerLoader
) : TemplateLabel()  {

    fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        // Sender and channel bytes are read only for the debug log.
        var reader  = RandomAccessReader(value)
        val sender: Byte = reader.readByte()
        val channel: Byte = reader.readByte()
        val headerLogger = LogCategory.default
        if (headerLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(headerLogger, null),
                "read(${ArrayUtils3.toHex(characteristic.value)}), sender: $sender, channel: $channel"
            )
        }
        // A new reader over the same array, so the type code does not continue after the two bytes
        // already consumed.
        reader = RandomAccessReader(value)
        val dataType = reader.readShort()
        // Switched after the type code, so only the payload is read little-endian.
        reader.setByteOrder(EncodingConfig.ByteOrder.LITTLE_ENDIAN)
        val typeLogger = LogCategory.default
        if (typeLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(typeLogger, null),
                "read(${ArrayUtils3.toHex(characteristic.value)}), dataType: $dataType"
            )
        }
        // Codes 12, 256, 260 and 261 map to byte, short, float and short payloads; any other code
        // is ignored.
        if (dataType == 12.toShort()) {
            stackFilter.value(reader.readByte().toInt())
        } else if (dataType == 256.toShort()) {
            classLoader.value(reader.readShort().toInt())
        } else if (dataType == 260.toShort()) {
            loader.value(reader.readFloat())
        } else if (dataType == 261.toShort()) {
            filter.value(reader.readShort().toInt())
        }
    }
}
