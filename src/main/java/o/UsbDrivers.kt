package o

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice

/**
 * Serial drivers for USB devices (GNSS receivers): a device is supported when it is one of the
 * known USB-to-serial chips or a CDC ACM device.
 */
object UsbDrivers {

    /** A supported device and its serial ports (interface numbers). */
    class UsbDriver(val device: UsbDevice, val chip: String, val ports: List<Int>) {
        override fun toString(): String = "UsbDriver [chip: $chip, ports: ${ports.size}]"
    }

    /** Vendor ids of the known USB-to-serial chips. */
    private val knownVendors = mapOf(
        0x0403 to "FTDI",
        0x10C4 to "CP210x",
        0x067B to "PL2303",
        0x1A86 to "CH34x",
        0x1546 to "u-blox"
    )

    /** The driver of [device], or null if it is no serial device. */
    fun findDriver(device: UsbDevice): UsbDriver? {
        val ports = ArrayList<Int>()
        for (i in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(i)
            if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_CDC_DATA
                || usbInterface.interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC) {
                ports.add(usbInterface.id)
            }
        }
        val isCdcAcm = (0 until device.interfaceCount).any {
            device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_COMM
        }
        val chip = knownVendors[device.vendorId] ?: (if (isCdcAcm && ports.isNotEmpty()) "CDC ACM" else null)
        if (chip == null) {
            return null
        }
        if (ports.isEmpty()) {
            ports.add(0)
        }
        return UsbDriver(device, chip, ports)
    }

    /** Description of [device] for the log. */
    fun deviceInfo(device: UsbDevice): String {
        return "name: ${device.deviceName}, vendor: ${String.format("%04x", device.vendorId)}, " +
                "product: ${String.format("%04x", device.productId)}, " +
                "manufacturer: ${device.manufacturerName}, productName: ${device.productName}, " +
                "interfaces: ${device.interfaceCount}"
    }
}
