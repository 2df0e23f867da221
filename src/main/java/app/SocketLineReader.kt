package app

import com.dradenia.android.sensors.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.ErrorLogger
import o.ResourceUtils

/**
 *  Reads text lines from a socket connection.
 *
 */
abstract class SocketLineReader(
        private val value: ConnectionCallback,
        private val host: String,
        private val port: Int,
        // read() time out of socket (60 seconds by default)
        private val timeout: Int = 60000
) {

    /**
     * The flag is checked only after a line arrives, so a blocked readLine notices cancel only on
     * the next line or the timeout.
     */
    private var cancelled = false

    private var headerSeen: Boolean = false

    fun cancel() {
        cancelled = true
    }

    /**
     * Process any initial input.
     */
    abstract fun onFirstLine()

    /**
     * Process incoming line.
     *
     * @param line incoming line data
     */
    abstract fun onLine(line: String)


    /**
     * Start reading data from the socket.
     */
    fun startReading() {

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "readData()")
        }

        // reset state
        cancelled = false
        // Resetting here lets a reused reader call onFirstLine again and report its end again.
        headerSeen = false

        // Set inside catch and read in finally on the task.
        var errorLabel: ErrorResult? = null
        AsyncRunner.launchTask {
            // read data from device
            try {
                readDataImpl()
            } catch (ex: Exception) {
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(ex, LogFormatter.format(errorLogger, null), "readData()")
                }

                // try to parse into simpler form
                errorLabel = NetworkUtils.getHttpResultFromException(ex)
            } finally {
                // inform about the end of reading if not cancelled
                if (!cancelled) {
                    // possibly add informative error message
                    val errorFinal = errorLabel
                    // When not cancelled, exactly one message is shown, either the parsed error or
                    // the lost-connection text, and then onFinished is called.
                    var errorVisible = false
                    if (errorFinal != null) {
                        // The parsed error keeps its form but its text is replaced by the network
                        // problem string.
                        errorFinal.message = ResourceUtils.getString(R.string.sen_gps_network_connection_problem)
                        ErrorLogger.showError(errorFinal)
                        errorVisible = true
                    }

                    // show general problem information
                    if (!errorVisible) {
                        ErrorLogger.show(ResourceUtils.getString(R.string.device_connection_was_lost))
                    }
                    value.onFinished()
                }
            }
        }
    }


    /**
     * Read data forever from input.
     */
    private fun readDataImpl() {

        val mySocket = Socket(host, port)
        try {
        // After timeout ms of silence (60000 ms means 60 s), readLine throws, and reading ends
        // through the error path.
        mySocket.soTimeout = timeout
        val dis = BufferedReader(InputStreamReader(mySocket.getInputStream()))

        // get streams
        while (true) {
            // readLine returns null when the peer closes the stream. That ends the loop normally,
            // which leads to the lost-connection message.
            val message = dis.readLine() ?: break

            // check if thread is canceled or not
            if (cancelled) {
                // The line just read is discarded when cancelled.
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "ConnectedThread - canceled by user1")
                }
                break
            }

            // process first line input
            if (!headerSeen) {
                // The flag is set before the call, so onFirstLine runs once per startReading,
                // before the first onLine.
                headerSeen = true
                onFirstLine()
            }

            // process readed line
            onLine(message)

            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "readDataImpl(), after read line")
            }
        }

        dis.close()
        } finally {
            mySocket.close()
        }
    }
}
