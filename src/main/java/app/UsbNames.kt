package app

import android.hardware.usb.UsbConstants

/**
 * Names of USB codes for device descriptions.
 */
object UsbNames {

    fun className(usbClass: Int): String = when (usbClass) {
        UsbConstants.USB_CLASS_PER_INTERFACE -> "per-interface"
        UsbConstants.USB_CLASS_AUDIO -> "audio"
        UsbConstants.USB_CLASS_COMM -> "communication"
        UsbConstants.USB_CLASS_HID -> "hid"
        UsbConstants.USB_CLASS_PHYSICA -> "physical"
        UsbConstants.USB_CLASS_STILL_IMAGE -> "still-image"
        UsbConstants.USB_CLASS_PRINTER -> "printer"
        UsbConstants.USB_CLASS_MASS_STORAGE -> "mass-storage"
        UsbConstants.USB_CLASS_HUB -> "hub"
        UsbConstants.USB_CLASS_CDC_DATA -> "cdc-data"
        UsbConstants.USB_CLASS_CSCID -> "smart-card"
        UsbConstants.USB_CLASS_CONTENT_SEC -> "content-security"
        UsbConstants.USB_CLASS_VIDEO -> "video"
        UsbConstants.USB_CLASS_WIRELESS_CONTROLLER -> "wireless-controller"
        UsbConstants.USB_CLASS_MISC -> "misc"
        UsbConstants.USB_CLASS_APP_SPEC -> "application-specific"
        UsbConstants.USB_CLASS_VENDOR_SPEC -> "vendor-specific"
        else -> "0x${Integer.toHexString(usbClass)}"
    }

    fun typeName(type: Int): String = when (type) {
        UsbConstants.USB_ENDPOINT_XFER_CONTROL -> "control"
        UsbConstants.USB_ENDPOINT_XFER_ISOC -> "isochronous"
        UsbConstants.USB_ENDPOINT_XFER_BULK -> "bulk"
        UsbConstants.USB_ENDPOINT_XFER_INT -> "interrupt"
        else -> "0x${Integer.toHexString(type)}"
    }

    fun directionName(direction: Int): String = when (direction) {
        UsbConstants.USB_DIR_IN -> "in"
        UsbConstants.USB_DIR_OUT -> "out"
        else -> "0x${Integer.toHexString(direction)}"
    }
}
