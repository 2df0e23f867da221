/*
 * Builds indented text descriptions of a USB device, its interfaces and endpoints, and picks a
 * serial driver for a device. describeDevice writes the device lines and then appends each
 * interface's describe. Each interface in turn appends each endpoint's describe, so nesting shows
 * as deeper indentation. findDriver tries the library's default prober first. Only when that finds
 * nothing does it try a local probe table that maps the listed vendor and product pairs to the CDC
 * ACM driver; it returns null if neither matches.
 */
package app

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import com.hoho.android.usbserial.driver.CdcAcmSerialDriver
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialProber

fun describeDevice(device: UsbDevice): String {
    return buildString {
        append("- name: ${device.deviceName}, manufacturer: ${device.manufacturerName}, productName: ${device.productName}, vendorId: ${device.vendorId}, productId: ${device.productId}, deviceId: ${device.deviceId}")
        append("\n")
        append("- class: ${UsbNames.className(device.deviceClass)}, subclass: ${UsbNames.className(device.deviceSubclass)}, protocol: ${device.deviceProtocol}x")
        append("\n")
        for (i in 0 until device.interfaceCount) {
            val _interface = device.getInterface(i)
            append(_interface.describe())
        }
    }
}

/**
 * The key joins vendor and product IDs, so two attached units of the same model share one key; for
 * example, vendor 1 and product 2 give "1|2".
 */
fun UsbDevice.key(): String {
    return "$vendorId|$productId"
}

fun UsbInterface.describe(): String {
    return buildString {
        append("  - interface id: $id, class: ${UsbNames.className(interfaceClass)}, subclass: ${UsbNames.className(interfaceSubclass)}, protocol: $interfaceProtocol")
        append("\n")
        for (i in 0 until endpointCount) {
            val endpoint = getEndpoint(i)
            append(endpoint.describe())
        }
    }
}

fun UsbEndpoint.describe(): String {
    // Each endpoint line ends in a newline, so the interface text can concatenate endpoints
    // without a separator.
    return "     - endpoint address: $address, type: ${UsbNames.typeName(type)}, dir: ${UsbNames.directionName(direction)}, maxPacketSize: $maxPacketSize, interval: $interval" + "\n"
}

fun findDriver(device: UsbDevice): UsbSerialDriver? {
    val defaultProber = UsbSerialProber.getDefaultProber()
    // probeDevice returns null when no known driver matches, which sends control on to the
    // fallback table.
    val driver = defaultProber.probeDevice(device)
    if (driver != null) {
        return driver
    }

    // Fall back to CDC ACM for devices the default prober does not know
    val customProber = ProbeTable()
    customProber.addProduct(0x0484, 0x5740, CdcAcmSerialDriver::class.java)
    customProber.addProduct(0x0483, 0x374B, CdcAcmSerialDriver::class.java)
    customProber.addProduct(0x0483, 0x3256, CdcAcmSerialDriver::class.java)
    customProber.addProduct(0x1546, 0x01a8, CdcAcmSerialDriver::class.java)
    customProber.addProduct(0x1546, 0x01a9, CdcAcmSerialDriver::class.java)
    // A prober built only from this table returns null for any device not listed in it.
    val customUsbSerialProber = UsbSerialProber(customProber)
    return customUsbSerialProber.probeDevice(device)


}

/**
 * The id a sensor stores for its USB device: the device's name, as the sensors manager stores a
 * chosen device.
 */
fun UsbDevice.usbDeviceId(): String = deviceName
