/*
 * Reads fixed-length messages from a Bluetooth socket, checks them, and turns valid ones into
 * HxmPacket objects for the subclass's onPacket. readData fills a buffer until it holds one
 * message, validate checks the framing bytes and CRC, and parseBuffer reads the fields at fixed
 * offsets. A bad message makes the reader resync on the next start marker or drop the buffer. The
 * rolling count and SignalWindow carry state across messages, so messages are parsed one at a time
 * in arrival order.
 */
package o

import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.roundToInt
import app.ConnectionListener
import app.Logger4
import app.SocketConnection

abstract class HxmReader(connection: ConnectionListener, socket: BluetoothSocket) : SocketConnection(
    connection, socket
) {
    class HxmPacket {
        var timestamp: Long = 0
        var unit = 0
        var sequence = 0
        var status = 0
        var heartRate = 0
        var rollingValue = 0
        var speed = 0.0
        var distance = 0f
        var altitude = 0
    }

    private var lastPacket: HxmPacket? = null
    private var lastValue = 0
    private var rollCount = 0

    @Throws(IOException::class)
    override fun readData() {
        // With dlc 0x37 (55), msgLen is 60: STX, message ID and DLC, 55 payload bytes, then the
        // CRC at 58 and ETX at 59.
        val buffer = ByteArray(msgLen)
        do {
            var writePtr = 0
            while (true) {
                if (isCancelled) {
                    return
                }
                // Reads only what is still missing from the message, so one message may arrive
                // over several reads.
                val readCount = input!!.read(buffer, writePtr, msgLen - writePtr)
                if (readCount < 0) {
                    throw IOException("EOF reached")
                }
                writePtr += readCount
                if (writePtr == msgLen) {
                    if (!validate(buffer)) {
                        val index = indexOfStart(buffer)
                        // Only an index above 0 counts: indexOfStart scans from 1 and gives -1
                        // when no marker is found.
                        if (index > 0) {
                            // Keep the bytes from the next start marker and read the rest of that message
                            System.arraycopy(buffer, index, buffer, 0, msgLen - index)
                            // A marker at 20 keeps 40 bytes, so the next reads fill bytes 40 to
                            // 59.
                            writePtr = msgLen - index
                            val log = LogCategory.default
                            // The warning is only built and logged when the default category lets
                            // WARN through.
                            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                                Logger4.w(
                                    null, LogFormatter.format(log, null),
                                    "Misaligned data, found new message at $index recovering..."
                                )
                            }
                            continue
                        }
                        val log = LogCategory.default
                        if (log.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(log, null), "Could not find valid data, dropping data")
                        }
                        // Leaving the inner loop restarts the outer one with writePtr at 0, so the
                        // whole buffer is discarded.
                        break
                    }
                    parseBuffer(buffer.copyOfRange(0, writePtr))
                    break
                }
            }
        } while (true)
    }

    private fun parseBuffer(buffer: ByteArray) {
        val packet = HxmPacket()
        packet.timestamp = System.currentTimeMillis()
        // Fields are read at fixed offsets: unit, sequence and status just after the eight header
        // bytes, the 8-bit counter at 54, and 16-bit values at 50, 52 and 56.
        packet.unit = buffer[headerOff + 8].toInt()
        packet.sequence = unsigned(buffer[headerOff + 9])
        packet.status = unsigned(buffer[headerOff + 10])
        packet.heartRate = unsigned(buffer[payloadOff + 51])
        packet.rollingValue = updateRollCount(packet.heartRate)
        // Speed is in steps of 1/16 and distance in steps of 1/256; low byte 0x20 and high byte
        // 0x00 give a speed of 2.0.
        packet.speed = abs(unsigned16(buffer[payloadOff + 47], buffer[payloadOff + 48]) / 16.0)
        packet.distance = abs((unsigned16(buffer[payloadOff + 49], buffer[payloadOff + 50]) / 256.0).toFloat())
        packet.altitude = abs(unsigned16(buffer[payloadOff + 53], buffer[payloadOff + 54]) / 16.0).toInt()
        val header = buffer.copyOfRange(headerOff, headerOff + headerLen)
        // When bytes 3 to 10 equal expectedHeader, the raw byte at 54 feeds the window, and once
        // the window holds five samples its rate replaces altitude.
        if (header.contentEquals(expectedHeader)) {
            val win = window ?: SignalWindow().also { window = it }
            win.add(buffer[payloadOff + 51].toInt())
            val signal = win.value()
            if (signal != -1) {
                packet.altitude = signal
            }
        }
        val log = LogCategory.default
        if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(log, null), "parseBuffer(${buffer.size}), hrm: $packet")
        }
        lastPacket = packet
        onPacket(packet)
    }

    private fun updateRollCount(heartRate: Int): Int {
        // A drop means the 8-bit counter wrapped at frameLimit: last 250 and now 4 add 256 - 250 +
        // 4 = 10. An equal value adds nothing, and since lastValue starts at 0 the first message
        // adds its full value.
        if (heartRate < lastValue) {
            rollCount += frameLimit - lastValue + heartRate
        } else if (heartRate != lastValue) {
            rollCount += heartRate - lastValue
        }
        lastValue = heartRate
        return rollCount
    }

    class SignalWindow {
        /**
         * Newest value first, at most ten entries; add drops the oldest from the end.
         */
        private val history = LinkedList<Int>()
        fun add(value: Int) {
            history.add(0, value)
            while (history.size > 10) {
                history.removeAt(history.size - 1)
            }
        }

        fun value(): Int {
            // -1 means too few samples, and parseBuffer then keeps the parsed altitude.
            if (history.size < 5) {
                return -1
            }
            val span = history.size
            val tail = history.last
            val head = history.first
            // Counter difference between newest and oldest, mod 128, per interval, times 60; ten
            // samples with newest 20 and oldest 2 give 18 / 9 * 60 = 120.
            return (mod(head - tail, 128).toFloat() / (span - 1) * 60.0f).roundToInt()
        }

        companion object {
            private fun mod(a: Int, b: Int): Int {
                // Kotlin's % keeps the sign of a, so a negative remainder is shifted up: mod(3 -
                // 120, 128) is 11.
                val m = a % b
                return if (m < 0) m + b else m
            }
        }
    }

    fun validate(data: ByteArray?): Boolean {
        if (data == null) return false
        if (data.size != msgLen) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "wrong packet size on HXM")
            }
            return false
        }
        if (data[stxOff] != STX) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "STX error on HXM")
            }
            return false
        }
        if (data[msgOff] != msgId) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "MSG_ID error on HXM")
            }
            return false
        }
        if (data[dlcOff] != dlc) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "DLC error on HXM")
            }
            return false
        }
        if (data[etxOff] != ETX) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "ETC error on HXM")
            }
            return false
        }
        // The CRC covers dlc bytes from headerOff, that is bytes 3 to 57, and must equal the byte
        // at crcOff.
        if (data[crcOff] != crc(data, headerOff, dlc.toInt())) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "CRC error on HXM")
            }
            return false
        }
        return true
    }

    /**
     * Index of the next start byte followed by the message ID after the first byte, or -1 when the
     * buffer holds no other message start.
     */
    private fun indexOfStart(data: ByteArray): Int {
        // Stopping at size - 2 keeps data[i + 1] inside the array.
        for (i in 1 until data.size - 1) {
            if (data[i] == STX && data[i + 1] == msgId) {
                return i
            }
        }
        return -1
    }

    /**
     * The byte read as a number from 0 to 255.
     */
    private fun unsigned(value: Byte): Int = value.toInt() and 0xFF

    /**
     * Two bytes, the low one first, read as a number from 0 to 65535.
     */
    private fun unsigned16(low: Byte, high: Byte): Int = unsigned(low) or (unsigned(high) shl 8)

    /**
     * CRC-8 of the message's payload (polynomial 0x8C, bits taken from the lowest), as the sensor
     * writes it after the payload.
     */
    private fun crc(data: ByteArray, offset: Int, length: Int): Byte {
        var crc = 0
        for (i in offset until offset + length) {
            crc = crc xor unsigned(data[i])
            for (bit in 0 until 8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0x8C else crc ushr 1
            }
        }
        // Only the low eight bits are kept, matching the signed byte stored in the message.
        return crc.toByte()
    }

    abstract fun onPacket(packet: HxmPacket?)

    /**
     * Compared with bytes 3 to 10 of each message to decide whether the window's value is used.
     */
    private val expectedHeader = byteArrayOf(
        0x1A, 0x00, 0x31, 0x65,
        0x50, 0x00, 0x31, 0x62
    )
    /**
     * The 8-bit counter's range, used by updateRollCount to undo a wrap.
     */
    private val frameLimit = 256
    private val counterLimit = 140

    private val headerOff = 3
    private val headerLen = 8
    private val msgOff = 1
    private val dlcOff = 2
    private val msgId = 0x26.toByte()
    private val payloadOff = 3
    private val dlc = 0x37.toByte()
    private val crcOff = dlc + payloadOff
    private val msgLen = dlc + 5
    private val etxOff = dlc + 4
    private val stxOff = 0
    private var window: SignalWindow? = null

    private val STX = 0x02.toByte()
    private val ETX = 0x03.toByte()
}
