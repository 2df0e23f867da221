package o

import android.content.Context
import android.hardware.usb.UsbManager

/**
 * Access of USB sensors to the device's USB service.
 */
object UsbSensor {

    /** USB manager that lists the attached devices. */
    val usbManager: UsbManager
        get() = AppContext.get().getSystemService(Context.USB_SERVICE) as UsbManager
}
