package o

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.dradenia.android.sensors.R
import java.util.ArrayList
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Dialog responsible for searching current [BikeSensorType] device by
 * scanning for bluetooth devices.
 */
class BluetoothDeviceChooser : DeviceChooser() {

    companion object {

        @JvmField
        val MAX_DEVICES = 8

        /**
         * Show dialog.
         */
        fun show(host: HostActivity, deviceType: BikeSensorType) {
            val dialog = BluetoothDeviceChooser()
            // The type is stored as its id; the scan filters below compare against these ids.
            dialog.deviceType = deviceType.id
            DialogHelper.show(host, dialog, "DIALOG_TAG_CHOOSE_BT4_DEVICE")
        }

        /**
         * Kept in the companion so the delayed stop gets the callback and dialog passed in
         * explicitly.
         */
        private fun stopScan(scanCallback: ScanCallback, dialog: BluetoothDeviceChooser) {
            // debug message
            val logger = LogCategory.default
            // The level check avoids building the message when debug output is off.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "stop scan, visible: " + dialog.isVisibleToUser)
            }

            // stop scanning of devices
            BluetoothUtils.bluetoothAdapter().bluetoothLeScanner?.stopScan(scanCallback)

            // initially check if it's worth to show status view
            if (!dialog.isVisibleToUser) {
                // The scanner is already stopped at this point; only the status view update is
                // skipped for a hidden dialog.
                return
            }

            // check if any device has been found
            if (dialog.devices.isEmpty()) {
                ViewVisibility.show(dialog.statusView)
                dialog.statusView.setText(R.string.no_available_devices)
            } else {
                ViewVisibility.show(dialog.statusView)
            }
        }
    }

    /** List of devices that have been found. **/
    private val devices = ArrayList<DeviceItem>()

    override fun setupContent() {
        // create adapter with list of devices
        DeviceListAdapter(host() as Context) { adapter ->
            // bind with current list
            adapter.setItems(devices)

            // set click on device
            adapter.setOnItemClick(object : ItemListAdapter.OnItemClickListener<DeviceItem> {
                override fun onItemClick(adapter: ItemListAdapter, item: DeviceItem, position: Int) {
                    // Any failure here is logged and closeDialog is not reached, so the dialog
                    // stays open.
                    try {
                        // get scan result
                        val result = item.getResult()!! as ScanResult

                        // debug purpose
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            val msg = "ChooseDevice, selected: $result for type: $deviceType"
                            Logger4.d(null, LogFormatter.format(logger, null), msg)
                        }

                        // ... and post device
                        EventBus.getDefault().post(DeviceEvents.DeviceSelected(result, deviceType))

                        // in the end remove self
                        closeDialog()

                    } catch (e: Exception) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(logger, null), "onClick()")
                        }
                        // Called after logging the error, before the handler returns.
                        ErrorRecovery.Handler.reset()
                    }
                }
            })
        }.attachTo(recyclerView)

        // define list of scan filters
        val scanFilters = ArrayList<ScanFilter>()

        // define filter for Varia radar by bluetooth 4
        if (deviceType == BikeSensorType.BT4_BICYCLE_RADAR.id) {
            // Only devices advertising this service UUID are reported; any other type adds no
            // filter, so every advertising device is reported.
            scanFilters.add(ScanFilter.Builder().setServiceUuid(ParcelUuid(BleServices.KnownService.GARMIN_VARIA.uuid)).build())
        } else if (deviceType == BikeSensorType.BT4_BICYCLE_SPECIALIZED.id) {
            // Android reports a result matching any filter in the list, so this name filter and
            // the next UUID filter widen the search rather than narrow it.
            scanFilters.add(ScanFilter.Builder().setDeviceName("SPECIALIZED").build())
            scanFilters.add(ScanFilter.Builder().setServiceUuid(ParcelUuid(BleServices.KnownService.CYCLING_SPEED_CADENCE.uuid)).build())
        }

        // define scan settings
        val scanSettings = ScanSettings.Builder().apply {
            // Low latency is the most power-hungry mode; the scan is stopped after 15 seconds by
            // the delayed call below.
            setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        }.build()

        // callback that adds every newly scanned device to the list
        val lScanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                Coroutines.launch {
                    // ignore if this fragment is not visible to user
                    if (!isVisibleToUser || result == null) {
                        // Results arriving while the dialog is hidden are dropped for good, not
                        // queued.
                        return@launch
                    }

                    // show status view
                    ViewVisibility.show(statusView)

                    // check if any device with that address is already in a list
                    val address = result.device.address
                    // The scanner reports the same device repeatedly, so the list keeps one item
                    // per address and later results for it are dropped.
                    if (devices.any { it.address == address }) {
                        return@launch
                    }

                    // A result may have no scan record; an empty array is parsed instead, so only
                    // the UUID list is affected.
                    val uuidParser = AdvertisingData.ServiceUuidParser(result.scanRecord?.bytes ?: byteArrayOf())

                    // report status of new scanned device
                    if (DebugFlags.verbose) {
                        // Verbose mode also logs the extended advertising fields of the result.
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            val services = uuidParser.uuids.joinToString(", ") { uuid ->
                                BleServices.find(uuid)?.name ?: "Unknown service: $uuid"
                            }
                            Logger4.d(null, LogFormatter.format(logger, null),
                                    " new device detected, name: ${result.device.name}, uuidServices: $services, " +
                                    "advertisingSid: ${result.advertisingSid}, " +
                                    "periodicAdvertisingInterval: ${result.periodicAdvertisingInterval}, " +
                                    "isLegacy: ${result.isLegacy}, " +
                                    "isConnectable: ${result.isConnectable}"
                            )
                        }
                    } else {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            val services = uuidParser.uuids.joinToString(", ") { uuid ->
                                BleServices.find(uuid)?.name ?: "Unknown service: $uuid"
                            }
                            Logger4.d(null, LogFormatter.format(logger, null),
                                    " new device detected, name: ${result.device.name}, uuidServices: $services")
                        }
                    }

                    // add device object and refresh adapter
                    devices.add(DeviceItem(0L) { device ->
                        // initially create and set low name status
                        val name = result.device.name ?: R.string.unknown_device.get()
                        // Devices that advertise no name get the localized unknown-device label.
                        device.setName(name)

                        // extract info about device
                        device.setType(ConnectionType.BLUETOOTH_4.value())
                        device.setAddress(address)
                        device.setResult(result)

                        // additional information in verbose mode
                        if (DebugFlags.verbose) {
                            // Set only in verbose mode; otherwise the item keeps whatever default
                            // DeviceItem holds.
                            device.setConnectable(result.isConnectable)
                        }
                    }
                    )

                    // refresh adapter
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }

        // start scanning
        BluetoothUtils.bluetoothAdapter().bluetoothLeScanner?.startScan(scanFilters, scanSettings, lScanCallback)

        // debug message
        val logger = LogCategory.default
        // Logs the scanner instance, which is null when the adapter has no LE scanner and the scan
        // above was skipped.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            val msg = "start scan, scanner: " + BluetoothUtils.bluetoothAdapter().bluetoothLeScanner
            Logger4.d(null, LogFormatter.format(logger, null), msg)
        }

        // stop scanning after 15 seconds
        Handler(Looper.getMainLooper()).postDelayed({ stopScan(lScanCallback, this) }, 15 * 1000L)
    }
}
