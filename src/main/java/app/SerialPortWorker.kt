package app

import com.dradenia.android.sensors.R
import com.hoho.android.usbserial.driver.UsbSerialPort
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import o.ResourceUtils
import o.UserNotifier

/**
 * Helper class for writing and listening to data.
 */
internal abstract class SerialPortWorker(
        private val handler: DeviceHandler,
        private val port: UsbSerialPort,
        private val timeout: Int) {

    /** Flag for stopping listening worker. */
    @Volatile
    private var stopped = false

    /**
     * Stop listening to data.
     */
    fun stop() {
        // The loop checks this only between reads, so a read in progress can run for up to the
        // timeout first.
        stopped = true
    }

    /**
     * Start listening for incoming data. Reading runs in background until [stop]
     * is called.
     *
     * Callback method [onDataIncoming] will be called once data are delivered.
     */
    fun start() {
        // reset flags
        stopped = false

        // read data in background
        AsyncRunner.launchTask {
            try {
                // method will loop until reading is stopped
                readDataImpl()
            } catch (e: Exception) {
                Logger4.e(e, "readData()")
            } finally {
                // A loop ended by stop() stays silent; an exception or a loop ending on its own
                // reports a lost connection.
                if (!stopped) {
                    UserNotifier.show(
                        ResourceUtils.getString(R.string.device_connection_was_lost))
                    handler.onConnectionLost()
                }
            }
        }

    }

    /**
     * Listener method, that reads incoming data in a loop until reading is stopped.
     *
     * @throws IOException
     * If reading from the port fails
     */
    @Throws(IOException::class)
    private fun readDataImpl() {
        Logger4.d("readDataImpl()")

        // prepare data buffers
        val dataBuffer = ByteBuffer
                .allocate(1024 * 16)
                .order(ByteOrder.LITTLE_ENDIAN)
        // At most 1024 bytes per read; copyOfRange trims the chunk to the count the port returns.
        val bufferTemp = ByteArray(1024)

        // loop till reading is not stopped
        while (!stopped) {
            // read data
            val bufferTempReal = bufferTemp.copyOfRange(
                    0, port.read(bufferTemp, timeout))

            // convert/check/parse data
            when {
                // A chunk is split after each newline. For a read of "ab\ncd\nef", "ab\n" and "cd\n"
                // are delivered as two messages and "ef" starts the next.
                bufferTempReal.indexOf('\n'.toByte()) >= 0 -> {
                    var partB = bufferTempReal
                    while (partB.indexOf('\n'.toByte()) >= 0) {
                        val pos = partB.indexOf('\n'.toByte()) + 1

                        val partA = partB.copyOfRange(0, pos)
                        partB = partB.copyOfRange(pos, partB.size)

                        appendToBuffer(dataBuffer, this@SerialPortWorker, partA)
                        flushBuffer(dataBuffer, this@SerialPortWorker)
                    }
                    appendToBuffer(dataBuffer, this@SerialPortWorker, partB)
                }
                else -> appendToBuffer(dataBuffer, this@SerialPortWorker, bufferTempReal)
            }
        }

        Logger4.d("ConnectedThread - canceled by user1")
    }

    companion object {

        @Suppress("NestedBlockDepth")
        private fun flushBuffer(buffer: ByteBuffer, worker: SerialPortWorker) {
            // process buffer
            if (buffer.position() > 0) {
                // Copy only the written part, because the backing array is reused after rewind.
                val dataCopy = buffer.array().copyOfRange(0, buffer.position())
                worker.onDataIncoming(dataCopy)
                buffer.rewind()
            }
        }

        private fun appendToBuffer(buffer: ByteBuffer, worker: SerialPortWorker, dataCopy: ByteArray) {
            // copy data to buffer
            when {
                // A chunk larger than the free space fills the 16 KiB buffer, flushes it, then
                // stores the rest. A chunk is at most 1024 bytes, so the rest fits after a flush.
                dataCopy.size > buffer.remaining() -> {
                    val partA = dataCopy.copyOfRange(0, buffer.remaining())
                    val partB = dataCopy.copyOfRange(buffer.remaining(), dataCopy.size)

                    buffer.put(partA)
                    flushBuffer(buffer, worker)
                    buffer.put(partB)
                }
                else -> buffer.put(dataCopy)
            }
        }

    }

    /**
     * Method to write data to device.
     *
     * @param data Data to send
     * @return result of the write
     */
    open fun send(data: ByteArray): ActionResult {
        return try {
            // write to connected device
            port.write(data, timeout)
            ActionResult.success()
        } catch (e: Exception) {
            // log the failure
            Logger4.e(e, "writeData()")
            // Failures are returned with code -1 and the exception rather than thrown.
            ActionResult.error(-1, message = "", ex = e)
        }
    }

    /**
     * Read raw data from input buffer.
     *
     * @param dataRaw bytes that were read
     */
    abstract fun onDataIncoming(dataRaw: ByteArray)

}
