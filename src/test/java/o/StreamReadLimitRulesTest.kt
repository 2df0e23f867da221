package o

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Reading a stream's start (StreamUtils.readBytes with a limit, also under
 * FileUtils2.readBytes(file, max)): a longer stream gives its first `limit` bytes, a
 * shorter one gives all its bytes and no more, no limit reads every chunk, the stream is closed,
 * and a cancelled copy stops after the chunk it was cancelled in and reports it.
 */
class StreamReadLimitRulesTest {

    private val made = ArrayList<File>()

    @After
    fun tearDown() {
        made.forEach { it.delete() }
    }

    private fun bytes(n: Int) = ByteArray(n) { (it % 251 + 1).toByte() }

    @Test
    fun aLongerStreamGivesItsFirstLimitBytes() {
        val data = bytes(5000)
        val out = StreamUtils.readBytes(ByteArrayInputStream(data), null, 1000)
        assertArrayEquals(data.copyOfRange(0, 1000), out)
    }

    @Test
    fun aShorterStreamGivesAllItsBytesAndNoMore() {
        val data = bytes(50)
        val out = StreamUtils.readBytes(ByteArrayInputStream(data), null, 1000)
        // 50 bytes read, not 1000 of which 950 are zeros the stream never held
        assertArrayEquals(data, out)
    }

    @Test
    fun aShortFileReadWithAMaximumGivesItsOwnBytes() {
        val f = File.createTempFile("head", ".txt").also { made.add(it) }
        val text = "AC 1\nAN 2\n"
        f.writeText(text)
        val head = FileUtils2.readBytes(f, 10000)!!
        assertEquals(text.length, head.size)
        assertEquals(text, String(head))
    }

    @Test
    fun withoutLimitEveryChunkIsReadAndTheStreamClosed() {
        // three chunks of 256 KiB and a part
        val data = bytes(3 * 256 * 1024 + 17)
        var closed = false
        val input = object : ByteArrayInputStream(data) {
            override fun close() {
                closed = true
                super.close()
            }
        }
        assertArrayEquals(data, StreamUtils.readBytes(input))
        assertTrue(closed)
    }

    @Test
    fun aCancelledCopyStopsAfterItsChunkAndSaysSo() {
        val data = bytes(3 * 256 * 1024)
        val progress = ArrayList<Long>()
        var finishedCancelled: Boolean? = null
        val listener = object : ReadListener() {
            override fun onProgress(size: Int, total: Long) {
                progress.add(total)
            }

            override fun isCancelled() = progress.isNotEmpty()

            override fun onFinished(isCancelled: Boolean) {
                finishedCancelled = isCancelled
            }
        }
        val out = ByteArrayOutputStream()
        val total = StreamUtils.copy(ByteArrayInputStream(data) as InputStream, out, listener)
        assertEquals(256L * 1024, total)
        assertEquals(256 * 1024, out.size())
        assertEquals(listOf(256L * 1024), progress)
        assertEquals(true, finishedCancelled)
    }
}
