// Stand-in for the USB serial library usb-serial-for-android (com.hoho.android.usbserial), which is
// not served here: only the members the app's USB sensor code calls, written from those callers.
// Finds the driver of a USB device: by its table of known devices; the default prober knows
// devices by their interfaces (a CDC ACM device: a communication interface and a data interface).
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice

class UsbSerialProber(private val probeTable: ProbeTable?) {

    /** The driver of [device], or null if this prober doesn't know it. */
    fun probeDevice(device: UsbDevice): UsbSerialDriver? {
        val driverClass = probeTable?.findDriver(device)
            ?: if (probeTable == null && isCdcAcm(device)) CdcAcmSerialDriver::class.java else null
        return driverClass?.getConstructor(UsbDevice::class.java)?.newInstance(device)
    }

    private fun isCdcAcm(device: UsbDevice): Boolean {
        val classes = (0 until device.interfaceCount).map { device.getInterface(it).interfaceClass }
        return (device.deviceClass == UsbConstants.USB_CLASS_COMM || UsbConstants.USB_CLASS_COMM in classes)
            && UsbConstants.USB_CLASS_CDC_DATA in classes
    }

    companion object {

        /** The prober of the device kinds this library knows without a table. */
        @JvmStatic
        fun getDefaultProber(): UsbSerialProber = UsbSerialProber(null)
    }
}
