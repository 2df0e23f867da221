/*
 * Throttles reads so that the average rate since construction stays at or below bandwidth bytes
 * per second; a zero or negative bandwidth turns throttling off. Bulk reads go byte by byte
 * through the single-byte read, which checks the rate every 1000 bytes and sleeps in 100 ms steps
 * until the average falls back.
 */
package o

import java.io.FilterInputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.io.InputStream
import app.Logger4

class LimitingInputStream(
  private val bandwidth: Long,
  `in`: InputStream
) :
  FilterInputStream(`in`) {

  companion object {
    private const val TAG = "LimitingInputStream"
  }

  private var bytesRead: Long = 0

  private val startTime = System.currentTimeMillis()

  @Throws(IOException::class)
  override fun read(): Int {
    if (bandwidth > 0 && bytesRead % 1000 == 0L) {
      var read: Long
      do {
        val time = System.currentTimeMillis() - startTime
        // Example: 5000 bytes after 2000 ms is 2500 B/s, so with bandwidth 2000 it sleeps until
        // 2500 ms have passed.
        read = if (time > 0) {
          bytesRead * 1000 / time
        } else {
          0
        }

        if (read > bandwidth) {
          try {
            Thread.sleep(100)
          } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException("read interrupted while throttled")
          }

        }
      } while (read > bandwidth)
      Logger4.d(TAG, "read limited to: " + read + ", read: " + bytesRead)
    }
    bytesRead++
    return super.read()
  }

  @Throws(IOException::class)
  override fun read(b: ByteArray, off: Int, len: Int): Int {
    if (bandwidth > 0) {
      var testByte = 0
      var n = 0
      var i = off
      while (i < off + len) {
        testByte = read()
        if (testByte == -1) {
          return if (n > 0) n else -1
        }
        b[i] = testByte.toByte()
        n++
        i++
      }
      return n
    } else {
      return super.read(b, off, len)
    }
  }

}
