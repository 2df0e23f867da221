// Stand-in for the USB serial library usb-serial-for-android (com.hoho.android.usbserial), which is
// not served here: only the members the app's USB sensor code calls, written from those callers.
// A serial port of a USB device: opened on a connection to the device, then read and written.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import java.io.IOException

interface UsbSerialPort {

    /** True between [open] and [close]. */
    val isOpen: Boolean

    /** Endpoint the port reads from (device to host), null until opened. */
    val readEndpoint: UsbEndpoint?

    /** Endpoint the port writes to (host to device), null until opened. */
    val writeEndpoint: UsbEndpoint?

    /** Claim the port's interfaces on [connection] and find its endpoints. */
    @Throws(IOException::class)
    fun open(connection: UsbDeviceConnection?)

    /** Release the port's interfaces. */
    @Throws(IOException::class)
    fun close()

    /** Line settings: speed, data bits (5..8), stop bits (1, 2; 3 = 1.5) and parity (0 none, 1 odd, 2 even, 3 mark, 4 space). */
    @Throws(IOException::class)
    fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int)

    /** Read what the device sent into [dest], waiting up to [timeout] ms; returns the count of bytes read. */
    @Throws(IOException::class)
    fun read(dest: ByteArray, timeout: Int): Int

    /** Write [src] to the device, waiting up to [timeout] ms. */
    @Throws(IOException::class)
    fun write(src: ByteArray, timeout: Int)
}
