package o

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Content of a Bluetooth LE advertisement (the raw scan record): the service UUIDs the device
 * advertises and its local name.
 */
class AdvertisementData(bytes: ByteArray) {

    /** Services listed in the advertisement. */
    val uuidServices = ArrayList<UUID>()

    /** Local name of the device, if advertised. */
    var localName: String? = null
        private set

    init {
        // AD structures: length (type + data), type, data
        var pos = 0
        while (pos < bytes.size) {
            val length = bytes[pos].toInt() and 0xFF
            if (length == 0 || pos + length >= bytes.size) {
                break
            }
            val type = bytes[pos + 1].toInt() and 0xFF
            val start = pos + 2
            val end = pos + 1 + length
            when (type) {
                // incomplete and complete lists of 16-bit service UUIDs
                0x02, 0x03 -> {
                    var i = start
                    while (i + 1 < end) {
                        val short = (bytes[i].toInt() and 0xFF) or ((bytes[i + 1].toInt() and 0xFF) shl 8)
                        uuidServices.add(UUID.fromString(
                            String.format("0000%04x-0000-1000-8000-00805f9b34fb", short)))
                        i += 2
                    }
                }
                // incomplete and complete lists of 128-bit service UUIDs
                0x06, 0x07 -> {
                    var i = start
                    while (i + 15 < end) {
                        val buffer = ByteBuffer.wrap(bytes, i, 16).order(ByteOrder.LITTLE_ENDIAN)
                        val lsb = buffer.long
                        val msb = buffer.long
                        uuidServices.add(UUID(msb, lsb))
                        i += 16
                    }
                }
                // shortened and complete local name
                0x08, 0x09 -> {
                    localName = String(bytes, start, end - start, Charsets.UTF_8)
                }
            }
            pos += length + 1
        }
    }
}
