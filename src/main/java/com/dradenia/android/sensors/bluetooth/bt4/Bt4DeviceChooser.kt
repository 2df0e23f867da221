/*
 * Runs a timed Bluetooth LE scan and lists each newly seen advertiser for the user to pick.
 * startDiscovery first attaches the list, which starts out holding whatever is in devices. It then
 * starts a low-latency scan. Each scan callback hops to the main thread, drops results for
 * addresses already listed and otherwise appends a SpinnerItem holding the ScanResult and
 * refreshes the adapter. A main-looper timer stops the same scan after 15 seconds and updates the
 * empty-list text. A tap posts Bt4DeviceSelected with the ScanResult and the type id set by the
 * companion show, then dismisses the dialog.
 */
package com.dradenia.android.sensors.bluetooth.bt4

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.bluetooth.BtDeviceChooser
import o.AdvertisementData
import o.BtSensor
import o.BuildFlags
import o.DeviceEvents
import o.ErrorLogger
import o.LogLevel
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SensorKind
import o.SensorType
import o.ServiceNames
import o.SpinnerItem
import o.hide
import o.CoroutineLauncher.launchOnMain
import o.show
import o.showDialog
import o.LogCategories
import app.Logger4
import org.greenrobot.eventbus.EventBus

class Bt4DeviceChooser
    : BtDeviceChooser() {

    // Filled only by the scan callback; the address field is the key used to keep one entry per
    // device.
    private val devices = ArrayList<SpinnerItem>()

    override fun startDiscovery() {
        // pass values to builder
        MenuListBuilder(requireActivity()) {
            // The adapter reads from this same list, so later additions become visible through
            // notifyDataSetChanged rather than a rebuild.
            addItems(devices)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    try {
                        // The stored value is the first ScanResult seen for that address, not the
                        // latest one.
                        val result = item.value as ScanResult
                        val source = LogCategories.sensorsV2
                        val tag = Logger4.callerTag(-1)
                        if (source.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(source.tagPrefix + tag,
                                    "ChooseDevice, selected: $result for type: $sensorTypeId",
                                    emptyArray<Any?>(), null)
                        }

                        // post event
                        EventBus.getDefault().post(DeviceEvents.Bt4DeviceSelected(result, sensorTypeId))

                        // close current dialog
                        dismiss()

                    } catch (e: Exception) {
                        val source = LogCategories.sensorsV2
                        val tag = Logger4.callerTag(-1)
                        if (source.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, source.tagPrefix + tag, "onClick()")
                        }
                        ErrorLogger.report()
                    }
                }
            })
        }
                // attach the menu to the recycler view
                .attachTo(recyclerView)

        // prepare scan
        val filters = ArrayList<ScanFilter>()
        // No filters are passed, so every advertiser in range is reported; low-latency mode trades
        // battery for faster discovery during the short window.
        val settings = ScanSettings.Builder().apply {
            setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        }.build()

        // prepare callback for new devices
        val callback = object : ScanCallback() {
            // Scan callbacks may arrive off the main thread, so all list and view work is moved
            // onto it.
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                launchOnMain {
                    // handle results only while visible
                    if (isExpandable() && result != null) {
                        // hide the empty-list title
                        titleView.hide()

                        // skip devices already in the list
                        val deviceAddress = result.device.address
                        // Advertisers repeat many times per second; only the first result per
                        // address creates an entry. For example, three results from the same
                        // address yield a single row.
                        var item = devices.firstOrNull { it.address == deviceAddress }
                        if (item == null) {
                            // create BLE device info
                            val bleDeviceInfo = AdvertisementData(result.scanRecord?.bytes ?: byteArrayOf())
                            // The verbose branch adds the extended-advertising fields of the
                            // ScanResult to the same message.
                            if (BuildFlags.verbose) {
                                val source = LogCategories.sensorsV2
                                val tag = Logger4.callerTag(-1)
                                if (source.minPriority.priority <= LogLevel.DEBUG.priority) {
                                    Logger4.d(source.tagPrefix + tag, " new device detected, name: " +
                                            "${result.device.name}, " +
                                            "uuidServices: ${bleDeviceInfo.uuidServices.joinToString {
                                                ServiceNames.findByUuid(it)?.name ?: "Unknown service: $it" }}" +
                                            ", advertisingSid: ${result.advertisingSid}" +
                                            ", periodicAdvertisingInterval: ${result.periodicAdvertisingInterval}" +
                                            ", isLegacy: ${result.isLegacy}" +
                                            ", isConnectable: ${result.isConnectable}",
                                            emptyArray<Any?>(), null)
                                }
                            } else {
                                val source = LogCategories.sensorsV2
                                val tag = Logger4.callerTag(-1)
                                if (source.minPriority.priority <= LogLevel.DEBUG.priority) {
                                    Logger4.d(source.tagPrefix + tag, " new device detected, name: " +
                                            "${result.device.name}, " +
                                            "uuidServices: ${bleDeviceInfo.uuidServices.joinToString {
                                                ServiceNames.findByUuid(it)?.name ?: "Unknown service: $it" }}",
                                            emptyArray<Any?>(), null)
                                }
                            }

                            // create new item
                            devices.add(SpinnerItem(0L) {
                                title = result.device.name ?: ResourceUtils.getString(R.string.unknown_device)
                                typeId = SensorKind.BLUETOOTH_3.id
                                address = deviceAddress
                                value = result
                            })
                            // A full refresh is used after each append; rows are never removed
                            // during the scan.
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        // start scanning
        BtSensor.btAdapter.bluetoothLeScanner?.startScan(filters, settings, callback)

        // debug message
        val source = LogCategories.sensorsV2
        val tag = Logger4.callerTag(-1)
        if (source.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(source.tagPrefix + tag, "start scan, scanner: ${BtSensor.btAdapter.bluetoothLeScanner}",
                    emptyArray<Any?>(), null)
        }

        // finish after delay
        Handler(Looper.getMainLooper()).postDelayed({
            // debug message
            val stopSource = LogCategories.sensorsV2
            // After 15000 ms the scan is stopped with the same callback object used to start it,
            // which is how the scanner identifies the scan. This happens whether or not the dialog
            // is still visible.
            val stopTag = Logger4.callerTag(-1)
            if (stopSource.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(stopSource.tagPrefix + stopTag, "stop scan, visible: ${isExpandable()}",
                        emptyArray<Any?>(), null)
            }

            // stop scanning
            BtSensor.btAdapter.bluetoothLeScanner?.stopScan(callback)

            // update views only while visible
            if (!isExpandable()) {
                // Once isExpandable() is false the views are left alone; only the scan stop above
                // is needed.
                return@postDelayed
            }

            // The empty-list notice is shown only after the full window with no results, since the
            // callback hides it on the first hit.
            if (devices.isEmpty()) {
                titleView.show()
                titleView.setText(R.string.no_available_devices)
            } else {
                titleView.hide()
            }
        }, 15000L)
    }

    companion object {
        fun show(act: FragmentActivity, sensorType: SensorType) {
            val dialog = Bt4DeviceChooser()
            // Set before showing, because the click handler sends sensorTypeId along with the
            // chosen ScanResult.
            dialog.sensorTypeId = sensorType.id
            act.showDialog(dialog, "DIALOG_TAG_CHOOSE_BT4_DEVICE")
        }
    }
}
