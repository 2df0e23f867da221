/*
 * Shows the phone's already-paired Bluetooth devices as a one-tap list and reports the chosen
 * device. The companion show stores the sensor type id on a new dialog before displaying it. When
 * the dialog calls startDiscovery, every bonded device is wrapped in a SpinnerItem holding the
 * BluetoothDevice itself. Tapping an entry posts a Bt3DeviceSelected event carrying that device
 * and the stored type id on the default EventBus, then closes the dialog.
 */
package com.dradenia.android.sensors.bluetooth.bt3

import android.bluetooth.BluetoothDevice
import androidx.fragment.app.FragmentActivity
import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.bluetooth.BtDeviceChooser
import o.BtSensor
import o.DeviceEvents
import o.ErrorLogger
import o.LogLevel
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SensorKind
import o.SensorType
import o.SpinnerItem
import o.hide
import o.show
import o.showDialog
import o.LogCategories
import app.Logger4
import org.greenrobot.eventbus.EventBus

class Bt3DeviceChooser
    : BtDeviceChooser() {

    // Rebuilt on every startDiscovery call, so entries reflect the adapter's current bonded set.
    private val devices = ArrayList<SpinnerItem>()

    override fun startDiscovery() {
        // iterate all paired devices
        devices.clear()
        for (d in BtSensor.btAdapter.bondedDevices) {
            devices.add(SpinnerItem(0L) {
                // A paired device can report a null name, so the list falls back to a localized
                // placeholder.
                title = d.name ?: ResourceUtils.getString(R.string.unknown_device)
                typeId = SensorKind.BLUETOOTH_3.id
                address = d.address
                // The raw BluetoothDevice is kept so the click handler can hand it on unchanged.
                value = d
            })
        }

        // pass values to builder
        MenuListBuilder(requireActivity()) {
            addItems(devices)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    try {
                        // If value is not a BluetoothDevice, this cast throws; the catch below
                        // logs it and dismiss() is skipped, leaving the dialog open.
                        val device = item.value as BluetoothDevice
                        val source = LogCategories.sensorsV2
                        val tag = Logger4.callerTag(-1)
                        // The log message is only built when the sensorsV2 category allows DEBUG
                        // output.
                        if (source.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(source.tagPrefix + tag, "ChooseDevice, selected: $device",
                                    emptyArray<Any?>(), null)
                        }

                        // post event
                        EventBus.getDefault().post(DeviceEvents.Bt3DeviceSelected(device, sensorTypeId))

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

        // With no paired devices the title line doubles as the empty-list notice.
        if (devices.isEmpty()) {
            titleView.show()
            titleView.setText(R.string.no_available_devices)
        } else {
            titleView.hide()
        }
    }

    companion object {
        fun show(act: FragmentActivity, sensorType: SensorType) {
            val dialog = Bt3DeviceChooser()
            // Set before showing, because the click handler reads sensorTypeId when it posts the
            // selection event.
            dialog.sensorTypeId = sensorType.id
            act.showDialog(dialog, "DIALOG_TAG_CHOOSE_BT3_DEVICE")
        }
    }
}
