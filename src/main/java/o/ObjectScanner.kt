package o

import java.util.HashMap
import app.Logger4

internal class ObjectScanner(
    private val data: ByteArray
){
    private val reader = ProtoInput(data).also {
        it.byteOrder = EncodingConfig.ByteOrder.LITTLE_ENDIAN
    }
    val messageCounts = HashMap<Int, Int>()

    /** Start of a frame the data holds only in part (its rest comes with the next read). */
    var rest = data.size
        private set

    fun scan() {
        // The loop needs more than 3 bytes so the 3-byte header read cannot run past the end.
        while (reader.remaining() > 3) {
            // read 3 header bytes and extract the preamble from them
            val header = BitArrayUtils.readBits(reader, 3)
            val preamble = BitArrayUtils.toInt(BitArrayUtils.subset(header, 0, 8))
            when {
                // The header read advanced 3 bytes, and seeking back 2 leaves a net advance of one
                // byte.
                preamble == 0x0A && reader.remaining() > 1 -> {
                    // step back, so only a single byte is skipped
                    reader.setPosition(reader.getPosition() - 2)
                }
                preamble == 0xD3 -> {
                    // These are the 10 bits after the preamble and 6 reserved bits. For example,
                    // header D3 00 13 gives 19 payload bytes.
                    val msgLength = BitArrayUtils.toInt(BitArrayUtils.subset(header, 14, 10))
                    // a frame that goes on in the next read is left for it
                    if (reader.remaining() < msgLength + 3) {
                        rest = reader.getPosition().toInt() - 3
                        return
                    }
                    // read rest of section. While it contains parts of other fields,
                    // we don't care for the rest
                    val buffer = BitArrayUtils.readBits(reader, msgLength)
                    val msgType = BitArrayUtils.toInt(BitArrayUtils.subset(buffer, 0, 12))
                    val count = messageCounts[msgType] ?: 0
                    messageCounts[msgType] = count + 1
                    // The 3 CRC bytes are consumed only to reach the next frame.
                    val crc = BitArrayUtils.readBits(reader, 3)
                }
                else -> {
                    // invalid data, assume the remaining is bogus
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                            "readMessage(), invalid preamble $preamble")
                    }
                    // Scanning stops at the first unknown preamble, so no later frames are
                    // counted.
                    return
                }
            }
        }
        // up to 3 bytes left: the start of a frame
        rest = reader.getPosition().toInt()
    }

    override fun toString(): String {
        return "Rtcm3Message [data: ${data.size} bytes, stats: $messageCounts]"
    }
}
