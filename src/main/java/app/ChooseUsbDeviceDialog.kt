/*
 * Lists every USB device the system reports and posts the user's choice on the default EventBus.
 * createDialog probes each device for a driver and builds one list item per device; devices
 * without a driver still appear, showing their vendor and product ids, but cannot be selected. The
 * items go to a ListDialogBuilder attached to the dialog's list container. show attaches the
 * request's target before display so the selection event can carry it.
 */
package app

import o.ListItem
import o.BaseActivity

import android.hardware.usb.UsbDevice
import android.text.SpannableStringBuilder
import com.dradenia.android.sensors.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import org.greenrobot.eventbus.EventBus

/**
 * Dialog that lets the user choose one of the connected USB devices.
 */
class ChooseUsbDeviceDialog : BaseDialog() {

    /**
     * List of available USB devices.
     */
    private val devices = ArrayList<ListItem>()

    override fun createDialog() {
        // detect USB devices
        val usbManager = UsbAccess.instance.usbManager()
        for (device in usbManager.deviceList.values) {
            // check if device has a driver to receive data
            val driver = UsbDeviceInfo.probeDriver(device)
            val logger = LogCategory.default
            // The message and device description are built only when the default category's
            // minimum priority is at or below DEBUG.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "createDialog(), device detected: \n" +
                        "${UsbDeviceInfo.describe(device)}, " +
                        "driver: $driver, ports: ${driver?.ports?.size ?: -1}")
            }

            // Every device is added, with or without a driver, so the list is empty only when no
            // USB device is connected.
            devices.add(ListItem(0L) {

                // fill device caption
                var deviceName: String? = device.productName
                // productName can be null, so the system device name becomes the caption instead.
                if (deviceName == null) {
                    deviceName = device.deviceName
                }
                title = deviceName

                // fill description
                val description = SpannableStringBuilder()
                val manufacturerName: CharSequence? = device.manufacturerName
                // Missing or blank manufacturer names are skipped so the description never starts
                // with an empty line.
                if (manufacturerName != null && !manufacturerName.isBlank()) {
                    description.append(device.manufacturerName + "\n")
                }
                // Driverless devices show their ids, e.g. " - vendor: 1234" and then a product
                // line.
                if (driver == null) {
                    description.append(" - vendor: " + device.vendorId + "\n")
                    description.append(" - product: " + device.productId + "\n")
                }
                setDescription(description)

                // fill other data
                icon = ConnectionType.USB.value
                selectable = driver != null
                // The click handler reads this device back through item.device.
                setDevice(device)
            })
        }

        // create dialog builder itself
        ListDialogBuilder(hostActivity()) {
            // set list items
            configure(devices, showIcons = true)

            // listen for item clicks
            onAdapterClickListener = ItemListAdapter.OnItemClickListener { _, item, _ ->
                try {
                    // get device from item
                    val usbDevice = item.device!! as UsbDevice

                    // notify the target about the selected device
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                                "ChooseDevice, selected: $usbDevice")
                    }
                    // The event carries the target attached in show; the dialog closes only after
                    // the post succeeds.
                    EventBus.getDefault().post(UsbEvents.DeviceSelected(usbDevice, attachedTarget()))
                    closeDialog()
                } catch (e: Exception) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "onClick()")
                    }
                    // On any failure, such as an item without a device, the error is logged, error
                    // UI is dismissed, and closeDialog is not reached.
                    UiHelpers.Errors.instance.dismiss()
                }
            }

        }.attachTo(listContainer())

        // check if there are any available devices
        if (devices.isEmpty()) {
            // The no_available_devices text explains the empty list; otherwise the message view is
            // hidden.
            messageView().show()
            messageView().setText(R.string.no_available_devices)
        } else {
            messageView().hide()
        }
    }

    companion object {

        const val MAX_ITEMS = 8

        fun show(activity: BaseActivity, source: RequestSource) {
            // configure dialog itself
            val dialog = ChooseUsbDeviceDialog().apply {
                // Attaching before display makes the target available to attachedTarget() when an
                // item is clicked.
                attachTarget(source.target)
            }
            DialogUtils.showDialog(activity, dialog, "DIALOG_TAG_CHOOSE_USB_DEVICE")
        }
    }
}
