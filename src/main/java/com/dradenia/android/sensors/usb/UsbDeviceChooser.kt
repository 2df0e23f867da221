/*
 * Lists every USB device the system currently reports as a choice in a bottom-sheet dialog, and
 * publishes the user's pick on the event bus. The companion's show creates the chooser, stores the
 * requested sensor type id and displays it. The base class later calls loadDevices when the dialog
 * starts. Each device becomes a list item that carries the UsbDevice as its tag and is enabled
 * only when a USB driver is found for it. A click reads that tag back, posts a selection event
 * with the sensor type id and closes the dialog.
 */
package com.dradenia.android.sensors.usb

import android.hardware.usb.UsbDevice
import androidx.fragment.app.FragmentActivity
import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.view.DeviceChooser
import o.ConnectionType
import o.ErrorLogger
import o.FragmentUtils
import o.LogLevel
import o.MenuAdapter
import o.MenuListBuilder
import o.SensorEvents
import o.SensorType
import o.SpinnerItem
import o.UsbDrivers
import o.UsbSensor
import o.hide
import o.show
import org.greenrobot.eventbus.EventBus
import o.LogCategories
import app.Logger4

internal class UsbDeviceChooser : DeviceChooser() {

    /**
     * List of supported items.
     */
    private val items: ArrayList<SpinnerItem> = ArrayList()

    /**
     * One item is built for each entry of the USB manager's device list, so an empty device list
     * leaves items empty and the title view then shows the no-devices message.
     */
    override fun loadDevices() {
        // get list of raw devices
        for (device in UsbSensor.usbManager.deviceList.values) {
            // try to get driver
            val driver = UsbDrivers.findDriver(device)
            val logSource = LogCategories.sensorsV2
            val callerTag = Logger4.callerTag(-1)
            // The debug message is built only when the category's minimum priority is at or below
            // DEBUG; when no driver is found, the port count prints as -1.
            if (logSource.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    logSource.tagPrefix + callerTag,
                    "createDialog(), " +
                            "device detected: \n${UsbDrivers.deviceInfo(device)}, " +
                            "driver: $driver, " +
                            "ports: ${driver?.ports?.size ?: -1}",
                    arrayOf<Any>(),
                    null
                )
            }

            // create new item
            val populateItem: SpinnerItem.() -> Unit = {
                // set main title
                title = device.productName
                    ?: device.deviceName
                // set description
                subtitle = device.manufacturerName
                    ?: ""
                // set icon
                icon = ConnectionType.USB.iconRes
                // set if element is enabled
                isEnabled = (driver != null)
                // store device to item
                tag = device
            }
            // The title falls back from product name to device name, and the subtitle from
            // manufacturer name to an empty string. The device is kept in the tag so the click
            // listener can recover it.
            items.add(SpinnerItem(0L, populateItem = populateItem))
        }

        // prepare and show list of devices
        val menu = MenuListBuilder(context = requireActivity()) {
            // set device items
            addItems(items)

            // set item click listener
            itemClickListener = object : MenuAdapter.ItemClickListener {
                /**
                 * Item has been clicked by the user.
                 */
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // An exception from the cast or the post skips dismiss, so the dialog stays
                    // open and the failure goes to the error log and to ErrorLogger instead.
                    try {
                        // get device to proper type
                        val device = item.tag as UsbDevice
                        val logSource = LogCategories.sensorsV2
                        val callerTag = Logger4.callerTag(-1)
                        if (logSource.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(
                                logSource.tagPrefix + callerTag,
                                "ChooseDevice, selected: $device",
                                arrayOf<Any>(),
                                null
                            )
                        }

                        // inform listener about new selection
                        EventBus.getDefault().post(
                            SensorEvents.Selected(
                                device = device,
                                type = sensorTypeId
                            )
                        )

                        // hide window
                        dismiss()
                    } catch (e: Exception) {
                        val logSource = LogCategories.sensorsV2
                        val callerTag = Logger4.callerTag(-1)
                        if (logSource.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(
                                e,
                                logSource.tagPrefix + callerTag,
                                "onClick()",
                                arrayOf<Any>()
                            )
                        }
                        ErrorLogger.instance.report()
                    }
                }
            }
        }
        menu.show(recyclerView)

        // With at least one device listed, the title view is hidden and only the list is shown.
        if (items.isEmpty()) {
            titleView.show()
            titleView.setText(R.string.no_available_devices)

        } else {
            titleView.hide()
        }
    }

    companion object {

        /**
         * Show dialog with information about detected devices.
         */
        fun show(act: FragmentActivity, sensorType: SensorType) {
            // create dialog
            UsbDeviceChooser().apply {
                // sensorTypeId must be set before the dialog's view is created, because the base
                // class looks up the sensor type by this id and fails if none matches.
                sensorTypeId = sensorType.id

                // show dialog
                FragmentUtils.showDialog(
                    act,
                    this,
                    "DIALOG_TAG_CHOOSE_USB_DEVICE"
                )
            }
        }
    }
}
