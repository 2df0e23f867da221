package app

import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.IoUtils

/**
 * Class that handles [BluetoothSocket] connection.
 */
abstract class BluetoothConnection(
        protected val listener: ConnectionListener,
        private val socket: BluetoothSocket
) {

    /** Input stream of [socket]. */
    protected val input: InputStream?

    /** Output stream of [socket]. */
    private val output: OutputStream?

    /**
     * Flag indicating if this connection was cancelled.
     */
    protected var isCancelled: Boolean = false
        private set

    /**
     * If getting a stream throws, the connection is still built and any stream not obtained stays
     * null.
     */
    init {
        // create temp objects
        var tmpIn: InputStream? = null
        var tmpOut: OutputStream? = null

        // get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.inputStream
            tmpOut = socket.outputStream
        } catch (e: IOException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "temp sockets not created")
            }
        }

        // Assigned outside the try so each val is set exactly once on every path.
        input = tmpIn
        output = tmpOut

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "ConnectedThread($socket), is:$input, os:$output")
        }
    }

    /**
     * Method that should handle streaming data from [BluetoothSocket].
     */
    @Throws(IOException::class)
    abstract fun readData()

    /**
     * Start reading data from the socket.
     */
    fun start() {
        // mark as not cancelled
        isCancelled = false

        // read data in coroutine
        launchCoroutine {
            try {
                readData()
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "readData()")
                }
            } finally {
                // Runs whenever readData() ends, normally or by exception. Close errors are
                // ignored so the lost-connection notice below still runs.
                try {
                    close()
                } catch (e: Exception) {
                }

                // try to indicate unexpected end of session
                if (!isCancelled) {
                    // Only an end not preceded by cancel() is reported as lost, so call cancel()
                    // before closing to end quietly.
                    Messages.Notice.show(Strings.getString(com.dradenia.android.sensors.R.string.device_connection_was_lost))
                    listener.onConnectionLost()
                }
            }
        }
    }

    /**
     * Method that writes data into socket.
     */
    open fun writeData(data: ByteArray): ErrorResult {
        return try {
            // A null output stream throws here and is returned as an error result, like any other
            // write failure.
            output!!.write(data)
            ErrorResult.success()
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "writeData()")
            }
            ErrorResult.create(-1, message = "", cause = e)
        }
    }

    /**
     * Mark connection as cancelled.
     */
    fun cancel() {
        // Only sets the flag; the socket stays open until close() runs.
        isCancelled = true
    }

    /**
     * Close streams and socket.
     */
    open fun close() {
        input?.let { IoUtils.closeQuietly(it) }
        output?.let { IoUtils.closeQuietly(it) }
        try {
            socket.close()
        } catch (e: IOException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "close() of connect socket failed")
            }
        }
    }
}
