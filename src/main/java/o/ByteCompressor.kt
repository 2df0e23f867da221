package o

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Texts kept compressed (GZIP of their UTF-8 bytes), such as page data in fragment arguments.
 */
object ByteCompressor {

    /** [text] compressed. */
    fun compress(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }

    /** The text [data] was made from by [compress]; "" for no data. */
    fun decompress(data: ByteArray?): String {
        if (data == null || data.isEmpty()) return ""
        return GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }.toString(Charsets.UTF_8)
    }
}
