/*
 * Connects to a Bluetooth LE device found by a scan, reads its characteristics, and sends reads,
 * writes and notification setup through a CommandQueue that is also the GATT callback.
 * onDeviceScanned creates the queue and opens the connection. connectToServices must run after
 * that and while gatt is set: it walks the discovered services, queues a read for each readable
 * required characteristic and a notification setup for each notifying one, then calls onGattReady.
 * Incoming values pass through handleData, which handles device name and battery level here and
 * sends every other characteristic to the subclass's handleData_. onDisconnect closes the
 * connection and clears gatt.
 */
package app

import o.AppContext

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.le.ScanResult
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Subclasses supply the characteristics to use (serviceNames), their extra properties
 * (extraProperties) and the parsing of their own characteristics (handleData_).
 */
abstract class GattDeviceEngine(config: GattConfig): GattEngineBase(config) {
    /**
     * Set inside the launched block of onDeviceScanned and set back to null by onDisconnect, so it
     * is null before a connection is opened and after a disconnect.
     */
    var gatt: BluetoothGatt? = null
    /**
     * A new queue is made on every scan result. The enqueue methods use !!, so calling them before
     * the launched block in onDeviceScanned has run throws NullPointerException.
     */
    private var commandQueue: CommandQueue? = null
    /**
     * Lazy, so batteryLevelProperty() is first called when the first battery level value reaches
     * handleData.
     */
    private val filter by lazy { BatteryLevelHandler(batteryLevelProperty()) }

    override fun onDeviceScanned(result: ScanResult) {
        // Runs at once on the calling thread; the connection itself is opened later, inside the
        // launched block.
        onConnectRequested()

        launch {
            // Each logging block compares the logger's minimum priority with the message level, so
            // the message string is only built when that level is enabled.
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "onDeviceScanned($result), connectGatt")
                }
            }

            // init queue
            commandQueue = CommandQueue(this@GattDeviceEngine)

            // Both branches pass true for autoConnect; the flag only chooses whether TRANSPORT_LE
            // is given explicitly.
            gatt = if (BuildFlags.useAutoConnect) {
                result.device.connectGatt(AppContext.get(), true, commandQueue, BluetoothDevice.TRANSPORT_LE)
            } else {
                result.device.connectGatt(AppContext.get(), true, commandQueue)
            }
        }
    }

    override fun onDisconnect() {
        super.onDisconnect()

        launch {
            // disconnect ends the link and close frees the client; a closed BluetoothGatt cannot
            // be used again, so the reference is cleared.
            gatt?.disconnect()
            gatt?.close()
            gatt = null
        }
    }

    open fun onGattReady(gatt: BluetoothGatt) {
    }

    fun connectToServices() {
        // Throws if called before a connection is opened or after onDisconnect has cleared gatt.
        val services = gatt!!.services
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "connectToServices(), services: ${services?.size}")
            }
        }

        // With nothing discovered, it returns early, so neither commands nor onGattReady are
        // issued.
        if (services == null || services.isEmpty()) {
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "connectToServices(), no available services")
                }
            }
            return
        }
        // These UUIDs are compared with characteristic UUIDs. Device name and battery level are
        // always added, so for example two serviceNames give four UUIDs, and those two
        // characteristics are handled for every subclass.
        val requiredServices = serviceNames.toMutableList().apply {
            add(GattNames.Name.DEVICE_NAME)
            add(GattNames.Name.BATTERY_LEVEL)
        }.map { it.uuid() }
        for (service in services) {
            val characteristics = service.characteristics
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "  service: ${GattNames.describe(service.uuid) ?: service.uuid}, characteristics: ${characteristics.size}")
                }
            }
            for (characteristic in characteristics) {
                LogCategory.default.let { logger ->
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "    characteristic: ${GattNames.describe(characteristic)}, required: ${requiredServices.contains(characteristic.uuid)}")
                    }
                }
                // Characteristics whose UUID is not in the list are skipped and get no commands.
                if (requiredServices.isNotEmpty() && !requiredServices.contains(characteristic.uuid)) {
                    continue
                }
                val charaProp = characteristic.properties

                LogCategory.default.let { logger ->
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "      read: ${(charaProp and BluetoothGattCharacteristic.PROPERTY_READ) > 0}, notify: ${(charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0}, indicate: ${(charaProp and BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0}")
                    }
                }

                // A characteristic that is both readable and notifying gets two commands, the read
                // first. PROPERTY_INDICATE is only logged above, so an indicate-only
                // characteristic gets no command.
                if ((charaProp and BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    addActionReadCharacteristics(characteristic)
                }
                if ((charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    enqueueNotification(characteristic, true)
                }
            }
        }

        // Called once the commands have been queued, which does not mean the queued reads or
        // subscriptions have finished.
        onGattReady(gatt!!)

        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), " services iteration done")
            }
        }
    }

    abstract val serviceNames: Array<GattNames.Name>

    abstract fun extraProperties(): Array<DeviceProperty<*>>

    /**
     * The delay is slept with Thread.sleep inside execute, so it blocks whichever thread runs the
     * command just before the read request goes out.
     */
    protected fun addActionReadCharacteristics(characteristic: BluetoothGattCharacteristic, delay: Long = 0) {
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "addActionReadCharacteristics(${GattNames.describe(characteristic)}, $delay)")
            }
        }

        commandQueue!!.add(object : CommandQueue.Command {
            override fun execute(gatt: BluetoothGatt): Boolean {
                // A command returns true on failure: here that is when readCharacteristic returns
                // false, meaning the request was not started.
                val failed = Thread.sleep(delay).let {
                    !gatt.readCharacteristic(characteristic).also {
                        if (it) {
                            LogCategory.default.let { logger ->
                                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                    Logger4.d(null, LogFormatter.format(logger, null), "execute(), 'readCharacteristic' for ${GattNames.describe(characteristic)}, request success")
                                }
                            }
                        } else {
                            LogCategory.default.let { logger ->
                                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                    Logger4.w(null, LogFormatter.format(logger, null), "execute(), 'readCharacteristic' for ${GattNames.describe(characteristic)}, request failed")
                                }
                            }
                        }
                    }
                }
                return failed
            }
        })
    }

    /**
     * Queues one write without response. Failure is again reported by returning true.
     */
    protected fun enqueueWrite(characteristic: BluetoothGattCharacteristic, bs: ByteArray) {
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "addActionWriteCharacteristics(${GattNames.describe(characteristic)}, ${ByteUtils.toHex(bs)})")
            }
        }
        commandQueue!!.add(object : CommandQueue.Command {
            override fun execute(gatt: BluetoothGatt): Boolean {
                // The byte-array overload returns a status code directly. The other path stores
                // the bytes on the characteristic and turns the boolean into an int, so one check
                // covers both: a false from writeCharacteristic becomes Integer.MAX_VALUE, is
                // logged as such, and counts as a failure.
                val failed = (if (BuildFlags.useBytes) gatt.writeCharacteristic(characteristic, bs, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                                else {
                                    characteristic.value = bs
                                    // Both paths use WRITE_TYPE_NO_RESPONSE, so success only means
                                    // the request was accepted and not that the device
                                    // acknowledged it.
                                    characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                                    if (gatt.writeCharacteristic(characteristic)) BluetoothGatt.GATT_SUCCESS else Integer.MAX_VALUE
                                })
                        .let {
                            if (it == BluetoothGatt.GATT_SUCCESS) {
                                LogCategory.default.let { logger ->
                                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                        Logger4.d(null, LogFormatter.format(logger, null), "execute(), 'writeCharacteristic' for ${GattNames.describe(characteristic)}, ${ByteUtils.toHex(bs)}, request success")
                                    }
                                }
                            } else {
                                LogCategory.default.let { logger ->
                                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                        Logger4.w(null, LogFormatter.format(logger, null), "execute(), 'writeCharacteristic' for ${GattNames.describe(characteristic)}, ${ByteUtils.toHex(bs)}, request failed with $it")
                                    }
                                }
                            }
                            it != BluetoothGatt.GATT_SUCCESS
                        }
                return failed
            }
        })
    }

    /**
     * Notification needs two steps: turning it on in the local stack, then writing the client
     * characteristic configuration descriptor on the device.
     */
    private fun enqueueNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean) {
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "addActionSetCharacteristicNotification(${GattNames.describe(characteristic)}, $enable)")
            }
        }

        commandQueue!!.add(object : CommandQueue.Command {
            override fun execute(gatt: BluetoothGatt): Boolean {
                // Looks up the client characteristic configuration descriptor; without it the
                // device cannot be told to send notifications.
                val descriptor = characteristic.getDescriptor(GattNames.Descriptor.CLIENT_CHARACTERISTIC_CONFIG.uuid())
                if (descriptor == null) {
                    LogCategory.default.let { logger ->
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null), "execute(), 'getDescriptor' for ${GattNames.describe(characteristic)}, not detected")
                        }
                    }
                    // A characteristic with no such descriptor is reported as a failure, and
                    // setCharacteristicNotification is never called for it.
                    return true
                }
                // If the local step fails, the descriptor is not written and the command reports
                // failure.
                return gatt.setCharacteristicNotification(characteristic, enable).let {
                    if (!it) {
                        LogCategory.default.let { logger ->
                            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                Logger4.w(null, LogFormatter.format(logger, null), "execute(), 'setCharacteristicNotification' for ${GattNames.describe(characteristic)}, $enable, request failed")
                            }
                        }
                        true
                    } else {
                        LogCategory.default.let { logger ->
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(logger, null), "execute(), 'setCharacteristicNotification' for ${GattNames.describe(characteristic)}, $enable, request success")
                            }
                        }
                        // The only caller in this class passes enable = true, so the enable value
                        // is what gets written here.
                        descriptor.value = if (enable) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        // Inverted so that a rejected writeDescriptor request returns true,
                        // meaning failure, like the other commands.
                        !gatt.writeDescriptor(descriptor).also {
                            if (it) {
                                LogCategory.default.let { logger ->
                                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                        Logger4.d(null, LogFormatter.format(logger, null), "execute(), 'writeDescriptor' for ${GattNames.describe(characteristic)}, $enable, request success")
                                    }
                                }
                            } else {
                                LogCategory.default.let { logger ->
                                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                        Logger4.w(null, LogFormatter.format(logger, null), "execute(), 'writeDescriptor' for ${GattNames.describe(characteristic)}, $enable, request failed")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The battery level property always comes first, followed by the subclass's extras; final so
     * subclasses can only add through extraProperties.
     */
    final override fun commands(): Array<DeviceProperty<*>> {
        return arrayOf(batteryLevelProperty(), *extraProperties())
    }

    /**
     * Routes a characteristic value: device name and battery level are handled here, everything
     * else by handleData_. onContentChanged runs for every handled value.
     */
    fun handleData(characteristic: BluetoothGattCharacteristic) {
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "handleData(${GattNames.describe(characteristic)}), prop: ${Integer.toHexString(characteristic.properties)}, value: ${ByteUtils.toHex(characteristic.value)}")
            }
        }

        if (characteristic.uuid == GattNames.Name.DEVICE_NAME.uuid()) {
            handleDeviceName(characteristic)
        } else if (characteristic.uuid == GattNames.Name.BATTERY_LEVEL.uuid()) {
            filter.handle(characteristic)
        } else if (!handleData_(characteristic)) {
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "unhandled characteristic: ${GattNames.describe(characteristic)}, value: ${ByteUtils.toHex(characteristic.value)}")
                }
            }
            // Unhandled values return here and do not trigger onContentChanged.
            return
        }

        // Also reached for a blank device name, even though handleDeviceName then leaves the
        // stored name as it is.
        onContentChanged()
    }

    /**
     * Returns true when the subclass recognised and handled the characteristic, false to have it
     * logged as unhandled.
     */
    abstract fun handleData_(characteristic: BluetoothGattCharacteristic): Boolean

    private fun handleDeviceName(characteristic: BluetoothGattCharacteristic) {
        // Decodes the value as a string from offset 0. Blank names are ignored, so an earlier name
        // is kept.
        val deviceName = characteristic.getStringValue(0)
        if (deviceName.isNotBlank()) {
            deviceNameLiveData().update(deviceName)
        }
    }

    companion object {
        const val CAPACITY = 8
    }
}
