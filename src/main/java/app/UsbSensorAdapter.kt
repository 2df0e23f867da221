/*
 * Connects a sensor handler to a USB serial device and leaves byte handling to a thread supplied
 * by the subclass. doOpen finds the attached device whose usbDeviceId equals sensor.deviceId. It
 * connects at once if permission is already held; otherwise it registers the receiver and asks the
 * system, and the receiver connects on a grant. connectToDevice sets CONNECTING, then probes a
 * driver, opens the connection and the first port with the sensor's serial settings, and creates
 * the thread. Only then does connect() check the setup and report the device. close releases the
 * port, connection, thread and receiver before the parent's close.
 */
package app

import o.AppContext
import o.hasText

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import java.io.IOException
import o.LogCategory
import o.LogFormatter
import o.LogLevel

abstract class UsbSensorAdapter(host: SensorHost) : SensorHandler(host) {

    // receiver of USB permission results
    private val receiver = object : BroadcastReceiver() {
        // Only the permission action is handled; a grant with a device connects, and a denial is
        // only logged and leaves the state unchanged.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val logger = LogCategory.default
            // The priority check keeps the message string from being built when DEBUG logging is
            // off.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    "onReceive($context, $intent), action: $action, state: $state"
                )
            }

            if (intent.action == "com.dradenia.android.sensors.usb.USB_PERMISSION") {
                // This locks the receiver object itself, not the adapter that connect() locks.
                synchronized(this) {
                    // The extra can be missing, so a grant without a device does nothing.
                    val usbDevice: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            connectToDevice(usbDevice)
                        }
                    }
                    else {
                        val deniedLogger = LogCategory.default
                        if (deniedLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(
                                null,
                                LogFormatter.format(deniedLogger, null),
                                "permission denied for device $usbDevice"
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_DATA_BITS = 8

        /**
         * USB manager used for sensor communication.
         */
        val usbManager: UsbManager by lazy {
            // Shared by all adapters and created on first use; the !! throws if the system returns
            // no USB service.
            AppContext.get().getSystemService(Context.USB_SERVICE)!! as UsbManager
        }

    }

    /**
     * Thread for connecting device.
     */
    private var usbThread: UsbThread? = null

    /**
     * Port to working device.
     */
    private var port: UsbSerialPort? = null

    /**
     * Detected and active USB driver.
     */
    private var driver: UsbSerialDriver? = null

    /**
     * Connection to current device from system.
     */
    private var connection: UsbDeviceConnection? = null

    override fun doOpen(context: Context) {
        // validate sensor
        if (!sensor.deviceId.hasText()) {
            // A sensor without a deviceId fails at once, before any thread or device is touched.
            throw IllegalArgumentException("Sensor without valid 'deviceId': $sensor")
        }

        // ensure no backing thread is running
        cancelThreads()

        // get list of available USB devices
        val list = usbManager.deviceList.values
        // Only the first device with a matching id is used.
        val usbDevice = list.firstOrNull {
            it.usbDeviceId() == sensor.deviceId
        }

        // validate that we have given device available
        if (usbDevice == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "open($context), unable to detect required device"
                )
            }
            // A missing device only logs a warning and returns: no state change, no exception.
            return
        }

        if (usbManager.hasPermission(usbDevice)) {
            connectToDevice(usbDevice)
        }
        else {
            // request permission from system dialog
            requestUsbPermission()
            val permissionIntent = Intent("com.dradenia.android.sensors.usb.USB_PERMISSION").toPendingIntent()
            usbManager.requestPermission(usbDevice, permissionIntent)
        }
    }

    /**
     * Try to connect to given USB device.
     * @param usbDevice connected USB device.
     */
    private fun connectToDevice(usbDevice: UsbDevice) {
        // Any exception from probing, opening or configuring ends up in the catch, which logs it
        // and calls close().
        try {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    "connectToDevice($usbDevice), usb params: ${sensor.usbBaudRate}, " +
                            "${sensor.usbDataBits}, ${sensor.usbStopBits}, " +
                            "${sensor.usbParity}"
                )
            }

            // change sensor state
            changeState(SensorHandler.State.CONNECTING)

            // get driver for given device
            driver = findDriver(usbDevice)

            // validate that we have driver
            driver ?: run {
                val warnLogger = LogCategory.default
                if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(warnLogger, null),
                        "connectToDevice($usbDevice), unable to detect device by the prober"
                    )
                }
                // Without a driver there is no device to open, so everything acquired so far is
                // released and the connect ends.
                close()
                return
            }

            // connect to device
            connection = usbManager.openDevice(driver!!.device)

            // validate connection
            connection ?: run {
                val warnLogger = LogCategory.default
                if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(warnLogger, null),
                        "connectToDevice($usbDevice), unable to connect to the device"
                    )
                }
                close()
                return
            }

            // get main (in this case first) port to which we write
            // and from which we read data
            port = driver!!.ports[0]
            // The port must be open before setParameters, which applies the sensor's baud rate,
            // data bits, stop bits and parity.
            port!!.apply {
                // open this port
                open(connection)

                // set parameters
                setParameters(
                    sensor.usbBaudRate,
                    sensor.usbDataBits,
                    sensor.usbStopBits,
                    sensor.usbParity
                )
            }

            // create thread for this device
            usbThread = createThread(
                usbConnection = connection!!,
                driver = driver!!,
                port = port!!
            )

            connect()
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "connectToDevice($usbDevice)")
            }
            close()
        }
    }

    /**
     * Resources go in reverse order of setup: port, then connection, then thread, then receiver,
     * and the parent's close last.
     */
    override fun close() {
        // close port
        port?.let {
            if (it.isOpen) it.close()
        }

        // close connection
        connection?.close()
        connection = null

        // clean up
        cancelThreads()
        unregisterReceiver()

        // pass event to ancestor
        super.close()
    }

    /**
     * Method called when connection to device was made. Validates the prepared connection,
     * informs the connection thread and reports the connected device.
     * @throws IOException
     */
    @Throws(IOException::class)
    protected fun connect() {
        // Locked on the adapter, so two connects on one instance cannot overlap.
        synchronized(this) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    buildString {
                        append("connected(), port: $port")
                        append(", input: ${port?.readEndpoint?.describe()}")
                        append(", output: ${port?.writeEndpoint?.describe()}")
                    }
                )
            }

            // validate objects needed for correct connection
            if (connection == null || driver == null || port == null) {
                // Throws if any of connection, driver or port is missing. When called from
                // connectToDevice, this leads to close().
                throw IOException(
                    "Problem with setup of correct sensor endpoints, " +
                            "connection: $connection, driver: $driver, port: $port"
                )
            }

            // inform thread about connection
            usbThread?.connect()

            // report connected device
            onDeviceConnected(
                driver!!.device.deviceName,
                driver!!.device.usbDeviceId()
            )
        }
    }

    /**
     * Called once per successful setup; the connection, driver and port it gets are already opened
     * and configured.
     */
    protected abstract fun createThread(
        usbConnection: UsbDeviceConnection,
        driver: UsbSerialDriver,
        port: UsbSerialPort
    ): UsbThread

    /**
     * The thread is cancelled and cleared, so a later doOpen or connect never reaches the old
     * thread.
     */
    private fun cancelThreads() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "cancelThreads()")
        }
        usbThread?.cancel()
        usbThread = null
    }

    private fun requestUsbPermission() {
        // register receiver for the permission result
        receiver.register("com.dradenia.android.sensors.usb.USB_PERMISSION")
    }

    /**
     * Unregister broadcast receiver.
     */
    private fun unregisterReceiver() {
        receiver.unregister()
    }

    /**
     * Bytes go to the current thread; with no thread, as after close, or a null result, the answer
     * is SensorData.create(-1).
     */
    override suspend fun readBytes(
        text: ByteArray
    ): SensorData = usbThread?.process(text) ?: SensorData.create(-1)

    /**
     * Always reports busy, whatever the connection state.
     */
    override val isBusy = true
}
