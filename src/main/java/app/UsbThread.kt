package app

import com.hoho.android.usbserial.driver.UsbSerialPort
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.runBlocking

/**
 * Reading of a connected USB serial sensor: reads the [port] in the background once [connect]ed,
 * each line it sends is read by the [adapter] ([SensorHandler.readBytes]) and a valid reading goes
 * to [onData]; [process] reads one line ("72,85,12.5,210") as a
 * [ReadingSocketConnection.Reading]. A connection that ends by itself closes the adapter.
 */
open class UsbThread(
    private val adapter: SensorHandler,
    port: UsbSerialPort,
    timeout: Int = 1000,
    private val onData: (SensorData) -> Unit = {}
) : DeviceHandler {

    private val worker = object : SerialPortWorker(this@UsbThread, port, timeout) {
        override fun onDataIncoming(dataRaw: ByteArray) {
            val data = runBlocking { adapter.readBytes(dataRaw) }
            if (data.isValid()) {
                onData(data)
            }
        }
    }

    /** Start reading. */
    fun connect() = worker.start()

    /** Stop reading. */
    fun cancel() = worker.stop()

    /** Write [data] to the device. */
    fun send(data: ByteArray): ActionResult = worker.send(data)

    open fun process(data: ByteArray): SensorData {
        val line = String(data, StandardCharsets.US_ASCII)
        if (line.isBlank()) {
            return SensorData.create(-1)
        }
        return SensorData.create(ReadingSocketConnection.Reading.parse(line))
    }

    override fun onConnectionLost() = adapter.close()
}
