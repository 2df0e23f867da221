package o

import android.bluetooth.BluetoothSocket
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import app.BluetoothConnection
import app.ConnectionListener
import app.Logger4

/**
 * Connected thread.
 *
 * @param socket    opened socket
 * @param timeOut   timeout parameter
 */
abstract class Support(
    list: ConnectionListener,
    socket: BluetoothSocket,
    private val timeOut: Long
) : BluetoothConnection(list, socket) {

    /**
     * Kept as a field so terminate can close it.
     */
    private var bufferedReader: BufferedReader? = null

    /**
     * Reads until timeOut ms pass with no line received; every line restarts that period. E.g.
     * with 5000 it ends 5 s after the last line.
     */
    @Throws(IOException::class)
    override fun readData() {
        // check if we want to continue in reading
        if (isCancelled) {
            // log cancellation
            val config = LogCategory.default
            // The message is only logged when the minimum level admits DEBUG.
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "ConnectedThread - canceled by user1")
            }

            return
        }

        // note time
        var lastReadTime = android.os.SystemClock.uptimeMillis()

        // open content data (raw)
        bufferedReader = BufferedReader(InputStreamReader(input!!))

        // characters of the line being received
        val pending = StringBuilder()
        var skipLf = false

        // continual reading from the input stream
        while (android.os.SystemClock.uptimeMillis() < (lastReadTime + timeOut)) {
            // check if we want break earlier
            if (isCancelled) {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null), "ConnectedThread - canceled by user2")
                }

                break
            }

            // Checking ready first and reading one character at a time keeps the read from
            // blocking, so cancellation and the timeout are still checked.
            if (bufferedReader!!.ready()) {
                val ch = bufferedReader!!.read().toChar()
                if (ch == '\n' && skipLf) {
                    skipLf = false
                } else if (ch == '\n' || ch == '\r') {
                    skipLf = ch == '\r'
                    val line = pending.toString().toByteArray(Charsets.UTF_8)
                    pending.setLength(0)
                    onLineReceived(line)

                    // update time
                    lastReadTime = android.os.SystemClock.uptimeMillis()
                } else {
                    skipLf = false
                    pending.append(ch)
                }
            } else {
                // Polls every 500 ms, so the timeout can run late by up to that much.
                android.os.SystemClock.sleep(500)
            }
        }

        // log end of reading
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(config, null), "ConnectedThread - end on timeout")
        }
    }

    /**
     * Process received line.
     */
    abstract fun onLineReceived(line: ByteArray)

    /**
     * Terminate communication.
     */
    override fun close() {
        // call super class
        super.close()

        // close streams
        bufferedReader?.let { StreamUtils.closeQuietly(it) }
    }
}
