package o

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Answer of an NTRIP rev 2 caster (HTTP/1.1) as [ModelSection] reads it: the head up to its empty
 * line is handed on in one read, then the body, without its chunk framing where the head says
 * "Transfer-Encoding: chunked" (each chunk is its size in hex on a line, the bytes, a line end).
 */
internal class CasterAnswerInput(input: InputStream) : InputStream() {

    private val input = BufferedInputStream(input)

    private var head: ByteArray? = null

    private var headPos = 0

    private var chunked = false

    private var left = 0

    private var ended = false

    private fun line(): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) break
            out.write(b)
            if (b == '\n'.code) break
        }
        return out.toByteArray()
    }

    private fun readHead(): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val l = line()
            out.write(l)
            val text = String(l, Charsets.ISO_8859_1).trim().lowercase()
            if (text.startsWith("transfer-encoding:") && text.contains("chunked")) chunked = true
            if (text.isEmpty()) return out.toByteArray()
        }
    }

    private fun nextChunk(): Boolean {
        if (ended) return false
        var size = String(line(), Charsets.ISO_8859_1).trim()
        // the line end after the last chunk's bytes
        if (size.isEmpty()) size = String(line(), Charsets.ISO_8859_1).trim()
        left = size.substringBefore(';').trim().toIntOrNull(16) ?: 0
        if (left == 0) ended = true
        return left > 0
    }

    override fun read(): Int {
        val b = ByteArray(1)
        return if (read(b, 0, 1) < 0) -1 else b[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        val h = head ?: readHead().also { head = it }
        if (headPos < h.size) {
            val n = minOf(len, h.size - headPos)
            System.arraycopy(h, headPos, b, off, n)
            headPos += n
            return n
        }
        if (!chunked) return input.read(b, off, len)
        if (left == 0 && !nextChunk()) return -1
        val n = input.read(b, off, minOf(len, left))
        if (n > 0) left -= n
        return n
    }

    override fun close() = input.close()
}
