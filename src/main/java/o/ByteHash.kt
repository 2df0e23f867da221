package o

import java.util.zip.CRC32

/**
 * Short, stable hash of bytes (CRC-32 as an Int).
 */
object ByteHash {

    fun hashInt(bytes: ByteArray): Int {
        val crc = CRC32()
        crc.update(bytes)
        return crc.value.toInt()
    }
}
