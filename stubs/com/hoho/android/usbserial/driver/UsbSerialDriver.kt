// Stand-in for the USB serial library usb-serial-for-android (com.hoho.android.usbserial), which is
// not served here: only the members the app's USB sensor code calls, written from those callers.
// A driver is a USB device recognised as a serial device and the serial ports it offers.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbDevice

interface UsbSerialDriver {

    /** The USB device this driver talks to. */
    val device: UsbDevice

    /** The serial ports of the device (most devices have one). */
    val ports: List<UsbSerialPort>
}
