/*
 * Runs a low-power Bluetooth LE scan for one given device and passes matching results to
 * subclasses through onResult. onStart builds an optional address filter, creates a DeviceCallback
 * bound to the device and starts the adapter's scanner. stopScanning marks that callback stopped,
 * stops the scan and drops the callback. The callback also ignores results from other addresses,
 * so onResult sees only the target device even when no filter is set.
 */
package o

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import app.Logger4

/**
 * Scanning tools for specific Bluetooth device
 *
 */
abstract class BleDeviceScanner(
        activity: ScanHost
) : ScanBase(activity) {

    /**
     * When true, the platform filters by the device's address; otherwise every advertisement
     * reaches the callback and the address check happens there.
     */
    open val isFilterByAddress = false

    /**
     * Callback of the running scan, null when none runs; the same instance must be passed to
     * stopScan.
     */
    private var callback: DeviceCallback? = null

    override fun onStart(device: BluetoothDevice) {
        val filterList = ArrayList<ScanFilter>()
        if (isFilterByAddress) {
            filterList.add(ScanFilter.Builder().setDeviceAddress(device.address).build())
        }

        val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build()

        callback = DeviceCallback(device)
        // When the adapter returns no LE scanner, no scan starts, yet the callback is still kept.
        ScanBase.adapter().bluetoothLeScanner?.startScan(filterList, scanSettings, callback)

        val logger = LogCategory.default
        // The message is built only when debug logging is enabled.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "start scan, scanner: " +
                    ScanBase.adapter().bluetoothLeScanner)
        }
    }

    abstract fun onResult(result: ScanResult)

    fun stopScanning() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "stopScanning(), callback: $callback")
        }

        // The flag is set before stopScan so results still delivered to this callback are dropped
        // instead of reaching onResult.
        callback?.let { callback ->
            callback.stopped = true
            ScanBase.adapter().bluetoothLeScanner?.stopScan(callback)
        }
        // After clearing, a repeated call only logs.
        callback = null
    }

    override fun onStop() {
        stopScanning()
    }

    private inner class DeviceCallback(
            private val device: BluetoothDevice
    ) : ScanCallback() {

        /**
         * Set only by stopScanning.
         */
        var stopped = false

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "onScanResult($callbackType, $result), " +
                        "scannerStopped: $stopped, " +
                        "requiredDevice: ${result?.device?.address == device.address}")
            }

            if (stopped) {
                return
            }
            // Null results and results for other addresses never reach onResult.
            if (result == null || result.device.address != device.address) {
                return
            }

            val resultLogger = LogCategory.default
            if (resultLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(resultLogger, null),
                        "onScanResult: ${result.device.name}, scanRecord: ${result.scanRecord}, " +
                        "bytes: ${result.scanRecord?.bytes?.let { ByteUtils.toHex(it) }}, " +
                        "manufacturerSpecificData: ${result.scanRecord?.manufacturerSpecificData}")
            }
            onResult(result)
        }
    }
}
