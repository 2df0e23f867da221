// Stand-in for the USB serial library usb-serial-for-android (com.hoho.android.usbserial), which is
// not served here: only the members the app's USB sensor code calls, written from those callers.
// A table of known devices: each vendor id and product id pair names the driver class for it.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbDevice

class ProbeTable {

    private val products = HashMap<Pair<Int, Int>, Class<out UsbSerialDriver>>()

    /** Bind the device of [vendorId] and [productId] to [driverClass]. */
    fun addProduct(vendorId: Int, productId: Int, driverClass: Class<out UsbSerialDriver>): ProbeTable {
        products[vendorId to productId] = driverClass
        return this
    }

    /** The driver class bound to [device], or null. */
    fun findDriver(device: UsbDevice): Class<out UsbSerialDriver>? =
        products[device.vendorId to device.productId]
}
