/*
 * Manages one outgoing classic Bluetooth RFCOMM link per sensor. connectToDevice tears down any
 * earlier attempt or connection and starts a ConnectThread, which cancels discovery, builds a
 * socket through a chain of fallbacks and blocks in connect(). On success the thread clears
 * connectThread and calls connected(), which wraps the socket with the subclass's
 * createConnection, starts it and persists the device name and address. On failure the thread
 * closes the socket and reports through the connect callback. connectThread and connection are the
 * shared state, cancelThreads tears both down, and writes go through whichever connection is
 * current.
 */
package app

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Sensor reached over a classic Bluetooth RFCOMM socket.
 */
abstract class Bt3Sensor(sensorContext: SensorContext) :
    BluetoothSensor(sensorContext) {
    /**
     * The attempt still in progress, if any; it is set when connectToDevice starts a thread and
     * cleared by run() on success or by cancelThreads.
     */
    private var connectThread: ConnectThread? = null
    /**
     * The live link built by createConnection; null until a connect succeeds, and again after
     * cancelThreads.
     */
    private var connection: SocketConnection? = null

    /**
     * Subclass hook called from connected() with an already connected socket; the returned object
     * is started there and later cancelled by cancelThreads.
     */
    abstract fun createConnection(socket: BluetoothSocket): SocketConnection

    /**
     * Reports busy unconditionally, whether or not a thread or connection exists.
     */
    override fun isBusy(): Boolean {
        return true
    }

    protected override fun connectToDevice(device: BluetoothDevice) {
        val logger = LogCategory.default
        // Each log call in this class is wrapped in a priority check, so the message string is
        // built only when the level passes the default category's threshold.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "connectToDevice($device)")
        }
        // Closes any earlier attempt and any live connection first, so a second call replaces the
        // first rather than running beside it.
        cancelThreads()
        ConnectThread(device).also { thread ->
            thread.start()
            connectThread = thread
        }
    }

    protected override fun disablePrivate() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "disablePrivate()")
        }
        // Uses the same monitor as connected(), so a disable cannot interleave with installing a
        // new connection.
        synchronized(this) {
            cancelThreads()
        }
    }

    protected fun connected(socket: BluetoothSocket, device: BluetoothDevice) {
        synchronized(this) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "connected($socket, $device)")
            }
            // This also cancels connectThread, but run() has already set that field to null before
            // calling here, so ConnectThread.cancel() does not close the socket that just
            // connected.
            cancelThreads()
            // The new connection is started before the name and address are persisted, and both
            // steps happen while this monitor is held.
            connection = createConnection(socket).also {
                it.start()
            }
            // persist
            persist(device.name, device.address)
        }
    }

    private fun cancelThreads() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "cancelThreads()")
        }
        // Null fields are skipped by ?., so with nothing running this does nothing beyond logging;
        // nulling afterwards makes a repeat call a no-op.
        connectThread?.cancel()
        connectThread = null
        connection?.cancel()
        connection = null
    }

    private inner class ConnectThread(
        private val device: BluetoothDevice
    ) :
        Thread() {
        /**
         * Kept in a field so cancel(), called from another thread, can close the socket this
         * thread is blocked on.
         */
        private var socket: BluetoothSocket? = null
        override fun run() {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "ConnectThread($device), run()")
            }
            // An active discovery scan competes with an RFCOMM connect, so it is stopped before
            // any socket is created.
            BluetoothSensor.Registry.adapter().cancelDiscovery()
            try {
                socket = createSocket()
            } catch (err: IOException) {
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(err, LogFormatter.format(errorLogger, null), "ConnectThread($device), get socket failed")
                }
                socket = null
            }
            val socketLogger = LogCategory.default
            if (socketLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(socketLogger, null), "ConnectThread($device), socket: $socket")
            }
            try {
                // If every factory failed, socket is null and !! throws, which the catch below
                // handles like any other connect failure. connect() blocks; when cancel() closes
                // the socket from another thread, connect() throws and execution also lands in
                // this catch.
                socket!!.connect()
            } catch (err: Exception) {
                val connectLogger = LogCategory.default
                if (connectLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(err, LogFormatter.format(connectLogger, null), "unable to connect(), socket: $socket")
                }
                try {
                    socket?.close()
                } catch (closeErr: Exception) {
                    val closeLogger = LogCategory.default
                    if (closeLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            closeErr,
                            LogFormatter.format(closeLogger, null),
                            "unable to close() socket during connection failure"
                        )
                    }
                }
                // Reached for every failed connect, including one caused by cancel(), and only
                // after the close attempt; the thread then ends without clearing connectThread.
                callbacks().connectCallback().onFailure()
                return
            }

            // Reset the ConnectThread
            synchronized(connectionLock()) { connectThread = null }
            // Start the connected thread
            connected(socket!!, device)
        }

        // Tries the standard RFCOMM factories first, then hidden ones via reflection.
        private fun createSocket(): BluetoothSocket? {
            // Each later attempt runs only while socket is still null. For example, if
            // createRfcommSocketToServiceRecord throws, createRfcommSocket(1) is tried next, and
            // the insecure service-record and reflective variants only after that.
            val uuid = BluetoothUuids.uuid()
            var socket: BluetoothSocket? = null

            try {
                socket = device.createRfcommSocketToServiceRecord(uuid)
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "getSocket(), v1: $socket")
                }
            } catch (err: IOException) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(err, LogFormatter.format(logger, null), "Unable to get insecure connect.")
                }
            }

            if (socket == null) {
                try {
                    val method = device.javaClass.getMethod(
                        "createRfcommSocket",
                        Integer.TYPE
                    )
                    // The catch below takes any Exception, so a missing method, a refused invoke
                    // or a failed cast all fall through to the insecure service-record attempt.
                    socket = method.invoke(device, 1) as BluetoothSocket
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "getSocket(), v2: $socket")
                    }
                } catch (err: Exception) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(err, LogFormatter.format(logger, null), "getSocket(), createRfcommSocket")
                    }
                }

            }

            if (socket == null) {
                try {
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid)
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "getSocket(), v3: $socket")
                    }
                } catch (err: IOException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(err, LogFormatter.format(logger, null), "Unable to get insecure connect.")
                    }
                }
            }

            if (socket == null) {
                try {
                    // Unlike the second attempt, this one catches only the five listed reflection
                    // and security exceptions.
                    val method: Method = device.javaClass.getMethod(
                        "createInsecureRfcommSocket",
                        Integer.TYPE
                    )
                    method.setAccessible(true)
                    socket = method.invoke(device, 1) as BluetoothSocket
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "getSocket(), v4: $socket")
                    }
                } catch (err: SecurityException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(err, LogFormatter.format(logger, null), "Unable to get insecure connect.")
                    }
                } catch (err: NoSuchMethodException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(err, LogFormatter.format(logger, null), "Unable to get insecure connect.")
                    }
                } catch (err: IllegalArgumentException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(err, LogFormatter.format(logger, null), "Unable to get insecure connect.")
                    }
                } catch (err: IllegalAccessException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(err, LogFormatter.format(logger, null), "Unable to get insecure connect.")
                    }
                } catch (err: InvocationTargetException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(err, LogFormatter.format(logger, null), "Unable to get insecure connect.")
                    }
                }

            }
            // Null when all four attempts failed; run() then goes down its failure path at
            // connect().
            return socket
        }

        /**
         * Only closes the socket and does not interrupt the thread; a connect() blocked in run()
         * then throws. If the socket has not been created yet, nothing is closed.
         */
        fun cancel() {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "ConnectThread($device), close()")
            }
            try {
                socket?.close()
            } catch (err: IOException) {
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(err, LogFormatter.format(errorLogger, null), "close() of connect socket failed")
                }
            }
        }

        init {
            // Naming the thread after the device makes it easy to pick out in thread dumps and
            // logs.
            name = "Bt3Sensor-ConnectThread-${device.name}"
        }
    }

    /**
     * With no connection, no write is attempted and a holder created from -1 is returned instead.
     */
    override suspend fun writeData(data: ByteArray): DefaultCompositeHolder {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "writeData(${data.size}b), manager: $connection")
        }
        return connection?.write(data) ?: DefaultCompositeHolder.create(-1)
    }
}
